/*
 * Implements the unit strategy for a subject that may be unlocked as a whole. updateUnlockState
 * caches the subject's unlock flag, and fillSectionStatus and getAndUnlockNextUndoSection read
 * that flag, so it should be called before them. When the subject is unlocked, every status-0
 * section becomes 2, and moving on returns the given next section. Otherwise moving on scans
 * forward for the first status-0 section, marks it 2 and returns it. Clicks and next-item requests
 * are routed to the host fragment, which opens the section, shows the sign page or shows a toast.
 */
package com.ximalaya.ting.kid.fragment.exampleclass.unit

import com.ximalaya.ting.kid.domain.model.example.ExampleSection
import com.ximalaya.ting.kid.domain.model.example.ExampleSubject
import com.ximalaya.ting.kid.domain.model.example.ExampleUnit
import com.ximalaya.ting.kid.fragment.exampleclass.ExampleUnitFragment
import com.miroria.pad.tingkid.R

class SubjectUnlockStrategy : IExampleUnitStrategy {
    /**
     * Stays false until updateUnlockState runs, so a fresh instance acts as if the subject is
     * locked.
     */
    private var subjectUnlocked: Boolean = false

    fun updateUnlockState(subject: ExampleSubject) {
        subjectUnlocked = subject.isExampleUnlock()
    }

    override fun fillSectionStatus(units: List<ExampleUnit>) {
        // Without a subject unlock, section statuses are left as delivered.
        if (!subjectUnlocked) {
            return
        }
        // Null instructions or items lists are skipped by the safe calls, and only status 0 is
        // rewritten; other values are kept.
        units.forEach { exampleUnit ->
            exampleUnit.instructions?.forEach {
                it.items?.forEach { section ->
                    if (section.finishStatus == 0) {//已被锁定
                        section.finishStatus = 2
                    }
                }
            }
        }
    }

    override fun getAndUnlockNextUndoSection(
        currentSection: ExampleSection,
        exampleSectionList: List<ExampleSection>,
        nextSection: ExampleSection
    ): ExampleSection {
        // Returns the caller's nextSection without touching its status.
        if (subjectUnlocked) {
            return nextSection
        }
        // This is the fallback when no later section has status 0; last() throws if the list is
        // empty.
        var result = exampleSectionList.last()

        // If currentSection is not in the list, indexOf gives -1 and the scan starts at index 0.
        // With statuses [1, 1, 0, 0] and the current section at index 1, index 2 is set to 2 and
        // returned.
        val sectionIndex = exampleSectionList.indexOf(currentSection)
        for (i in (sectionIndex + 1) until exampleSectionList.size) {
            if (exampleSectionList[i].finishStatus == 0) {
                result = exampleSectionList[i]
                result.finishStatus = 2
                break
            }
        }
        return result
    }

    override fun onClickSection(
        host: ExampleUnitFragment,
        exampleUnits: List<ExampleUnit>,
        section: ExampleSection
    ) {
        // Access is checked before progress, so a section without access goes to the sign page
        // whatever its progress.
        if (section.isAccess && section.isProgress()) {//章节可以访问，且已解锁
            host.openSection(section)
        } else if (!section.isAccess) {//章节无权限添加教学包
            host.openSignPage()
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
        // Only access is checked here, not progress. Without access the host first goes back to
        // this fragment, then opens the sign page.
        if (nextSection.isAccess) {
            host.navigateToNextSection(currentSection, nextSection)
        } else {//用户没有当前教学包权限
            host.backToThisFragment()
            host.openSignPage()
        }
    }

}
