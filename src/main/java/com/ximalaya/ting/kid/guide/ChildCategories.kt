/*
 * Maps a child's age in years to display text: an age label, plus a title and a description picked
 * from a fixed list indexed by age.
 */
package com.ximalaya.ting.kid.guide

object ChildCategories {
    /**
     * Index i holds the (title, description) pair for age i; fourteen entries, indexes 0 to 13,
     * filled in init.
     */
    private val categories: MutableList<Pair<String, String>> = ArrayList()

    fun formatAge(age: Int): String {
        // Ages are not clamped to the list here: 13 formats as the 12-plus label yet still has its
        // own category entry.
        return if (age < 1) "<1岁" else if (age > 12) "12岁+" else "${age}岁"
    }

    /**
     * Negative ages read entry 0 and ages of 14 or more read the last entry, e.g. age 20 gives
     * index 13.
     */
    fun getCategoryTitle(age: Int): String {
        var index = age
        if (age < 0) index = 0
        return if (index >= categories.size) categories[categories.size - 1].first else categories[index].first
    }

    fun getCategoryDesc(age: Int): String {
        var index = age
        if (age < 0) index = 0
        return if (index >= categories.size) categories[categories.size - 1].second else categories[index].second
    }

    fun getAudienceLabel(age: Int): String {
        return if (age <= 5) "宝贝" else "孩子"
    }

    init {
        categories.add(Pair("感官发展", "自然之声和早教音乐"))
        categories.add(Pair("语言启蒙", "磨耳朵的韵律童谣"))
        categories.add(Pair("认知发展", "主题儿歌和启智故事"))
        categories.add(Pair("社会适应", "好习惯儿歌和情商故事"))
        categories.add(Pair("好奇心萌发", "十万个为什么"))
        categories.add(Pair("行为探索", "百科常识和探险故事"))
        categories.add(Pair("品格养成", "经典国学和校园故事"))
        categories.add(Pair("思维发展", "百科和推理故事"))
        categories.add(Pair("想象力发展", "神话和科幻故事"))
        categories.add(Pair("科学探索", "各类科普百科"))
        categories.add(Pair("意志力发展", "童话寓言和少儿文学"))
        categories.add(Pair("自主性培养", "励志故事和国学名著"))
        categories.add(Pair("思维提升", "科幻故事和世界文史"))
        categories.add(Pair("心智发展", "名人传记和中外名著"))
    }
}
