/*
 * Used when the app version is unsupported. It leaves section statuses as they are, returns the
 * next section unchanged, and answers both clicks and next-item requests with the same upgrade
 * toast instead of navigating.
 */
package com.ximalaya.ting.kid.fragment.exampleclass.unit

import com.ximalaya.ting.kid.domain.model.example.ExampleSection
import com.ximalaya.ting.kid.domain.model.example.ExampleUnit
import com.ximalaya.ting.kid.fragment.exampleclass.ExampleUnitFragment

/**
 * 版本不兼容策略
 */
class UnsupportedVersionStrategy : IExampleUnitStrategy {
    /**
     * Statuses stay as delivered; nothing is marked.
     */
    override fun fillSectionStatus(units: List<ExampleUnit>) {

    }

    override fun getAndUnlockNextUndoSection(
        currentSection: ExampleSection,
        exampleSectionList: List<ExampleSection>,
        nextSection: ExampleSection
    ): ExampleSection {
        return nextSection
    }

    override fun onClickSection(
        host: ExampleUnitFragment,
        exampleUnits: List<ExampleUnit>,
        section: ExampleSection
    ) {
        host.showToast2("不支持的版本，请升级App")
    }

    override fun onNextItem(
        host: ExampleUnitFragment,
        exampleUnits: List<ExampleUnit>,
        nextSection: ExampleSection,
        currentSection: ExampleSection
    ) {
        // Unlike the other strategies, the host is not sent back to this fragment before the
        // toast.
        host.showToast2("不支持的版本，请升级App")
    }

}
