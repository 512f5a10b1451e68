/*
 * Models a response carrying a name and a list of groups, and converts its data into Columns,
 * where each group becomes a Column built from its id and name.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.content

import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible
import com.ximalaya.ting.kid.domain.model.column.Column
import com.ximalaya.ting.kid.domain.model.column.Columns

data class ColumnsWrapperV2(
    val ret: Long = 0,
    val data: Data = Data()
) {

    data class Data(
        val name: String = "",
        val groups: List<ColumnWrapper> = emptyList()
    ) : Convertible<Columns> {
        override fun convert(): Columns {
            return Columns(
                name,
                BaseWrapper.bulkConvert(groups)
            )
        }

    }

    /**
     * groupId has no default, so unlike the other fields it must be supplied; a missing groupName
     * becomes the empty string.
     */
    data class ColumnWrapper(
        val groupId: Long,
        val groupName: String = ""
    ) : Convertible<Column> {
        override fun convert(): Column {
            return Column(groupId, groupName)
        }
    }
}
