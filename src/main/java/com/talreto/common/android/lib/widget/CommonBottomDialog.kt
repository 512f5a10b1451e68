/*
 * Bottom sheet dialog that adds no behavior to BottomSheetDialog.
 */
package com.talreto.common.android.lib.widget

import android.content.Context
import com.google.android.material.bottomsheet.BottomSheetDialog

class CommonBottomDialog(context: Context) : BottomSheetDialog(context)
