/*
 * Lets an example item check whether it is last, report completion with stars, and advance.
 */
package com.ximalaya.ting.kid.fragment.exampleclass

interface IExampleItemNavigator {
    fun isLastItem(instructionId: Long, itemId: Long): Boolean
    fun onItemComplete(itemId: Long, stars: Int)
    fun onNextItem()
}
