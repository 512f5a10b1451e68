/*
 * Gates sections by their unit's unLockStatus. fillSectionStatus forces every section of a unit
 * with status 0 to finishStatus 0 and turns status-0 sections of other units into 2.
 * getAndUnlockNextUndoSection returns the next section unchanged. The click and next handlers find
 * the section's unit by unitId and do nothing if there is no match. They then open the section,
 * show the sign page, or toast the unit's unLockReason.
 */
package com.ximalaya.ting.kid.fragment.exampleclass.unit

import com.ximalaya.ting.kid.domain.model.example.ExampleSection
import com.ximalaya.ting.kid.domain.model.example.ExampleUnit
import com.ximalaya.ting.kid.fragment.exampleclass.ExampleUnitFragment
import com.miroria.pad.tingkid.R

/**
 * 闭锁策略
 */
class UnitLockStrategy : IExampleUnitStrategy {
    /**
     * No forward scan and no status change: the caller's next section is used as given.
     */
    override fun getAndUnlockNextUndoSection(
        currentSection: ExampleSection,
        exampleSectionList: List<ExampleSection>,
        nextSection: ExampleSection
    ) = nextSection

    override fun fillSectionStatus(units: List<ExampleUnit>) {
        units.forEach { exampleUnit ->
            exampleUnit.instructions?.forEach {
                it.items?.forEach { section ->
                    if (exampleUnit.unLockStatus == 0) {//单元被锁
                        section.finishStatus = 0
                    } else {
                        if (section.finishStatus == 0) {//已被锁定
                            section.finishStatus = 2
                        }
                    }
                }
            }
        }
    }

    override fun onClickSection(
        host: ExampleUnitFragment,
        exampleUnits: List<ExampleUnit>,
        section: ExampleSection
    ) {
        // A section whose unitId matches no unit is ignored silently.
        val unit = exampleUnits.find { it.id == section.unitId } ?: return
        // Only unLockStatus 1 opens the section. An accessible, in-progress section in a unit with
        // any other non-zero status falls through every branch, and nothing happens.
        if (section.isAccess && section.isProgress() && unit.unLockStatus == 1) {//章节可以访问，且已解锁
            host.openSection(section)
        } else if (!section.isAccess) {//章节无权限添加教学包
            host.openSignPage()
        } else if (unit.unLockStatus == 0) {//单元被锁
            host.showToast2(unit.unLockReason)
        } else if (!section.isProgress()) {//章节未解锁
            host.showToastFromRes(R.string.example_class_progress_undo)
        }
    }

    override fun onNextItem(
        host: ExampleUnitFragment,
        exampleUnits: List<ExampleUnit>,
        nextSection: ExampleSection,
        currentSection: ExampleSection
    ) {
        // If no unit matches nextSection, the method returns without navigating.
        val nextExampleUnit =
            exampleUnits.find { it.id == nextSection.unitId } ?: return
        if (nextSection.isAccess && nextExampleUnit.unLockStatus == 1) {
            host.navigateToNextSection(currentSection, nextSection)
        } else if (!nextSection.isAccess) {//用户没有当前教学包权限
            host.backToThisFragment()
            host.openSignPage()
        } else {
            host.backToThisFragment()
            host.showToast2(nextExampleUnit.unLockReason)
        }
    }

}
