/*
 * Shows the reading-rank rules in a dialog: the layout is inflated, the rules text is read from a
 * string resource and rendered as HTML, and the OK label closes the dialog.
 */
package com.ximalaya.ting.kid.widget.dialog

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jaltalor.platform.utils.AppContext
import com.ximalaya.ting.kid.R
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment
import com.ximalaya.ting.kid.listener.GuardedClickListener

class ReadRankRuleDialog : BaseDialogFragment() {

    /**
     * The clicked view is not used; any OK tap just dismisses.
     */
    private fun onOkClick(view: View?) {
        dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(com.miroria.pad.tingkid.R.layout.dialog_read_rank_rule, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tvReadRankRuleOK)
            .setOnClickListener(GuardedClickListener(View.OnClickListener {
                this.onOkClick(it)
            }))
        val tvReadRankRuleInstructions = view.findViewById<TextView>(R.id.tvReadRankRuleInstructions)
        // The string resource is parsed as HTML, so tags inside it become styled spans rather than
        // literal text.
        tvReadRankRuleInstructions.text = Html.fromHtml(
            AppContext.getContext().getString(com.miroria.pad.tingkid.R.string.read_rank_rule_instructions)
        )
    }

}
