package com.ximalaya.ting.kid.domain.model.column;

/**
 * 栏目中的一项. The row kind is told by the implementing class.
 */
public interface ColumnItem {
}
