/*
 * Strategy for an example-class unit screen: it fills section status from the units, picks and
 * unlocks the next undone section from the current one, the list and a candidate next section, and
 * handles section clicks and moving on for an ExampleUnitFragment.
 */
package com.ximalaya.ting.kid.fragment.exampleclass.unit

import com.ximalaya.ting.kid.domain.model.example.ExampleSection
import com.ximalaya.ting.kid.domain.model.example.ExampleUnit
import com.ximalaya.ting.kid.fragment.exampleclass.ExampleUnitFragment

interface IExampleUnitStrategy {
    fun fillSectionStatus(units: List<ExampleUnit>)
    fun getAndUnlockNextUndoSection(
        currentSection: ExampleSection,
        exampleSectionList: List<ExampleSection>,
        nextSection: ExampleSection
    ): ExampleSection

    fun onClickSection(fragment: ExampleUnitFragment, units: List<ExampleUnit>, section: ExampleSection)
    fun onNextItem(fragment: ExampleUnitFragment, units: List<ExampleUnit>, currentSection: ExampleSection, nextSection: ExampleSection)
}
