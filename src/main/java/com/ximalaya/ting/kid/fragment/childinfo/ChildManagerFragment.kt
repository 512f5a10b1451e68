/*
 * Shows the account's children as a list (a two-column grid in landscape) and lets the user switch
 * the selected child, open a child's edit page, or add a child from a title-bar text button. The
 * adapter is filled from accountService when the view is created and refilled by refreshList.
 * refreshList also rebuilds the add button, so its colour and click action follow the current
 * child count. A children listener is registered in onViewCreated and removed in onDestroyView,
 * and it triggers that refresh.
 */
package com.ximalaya.ting.kid.fragment.childinfo

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.jaltalor.platform.utils.DensityUtils
import com.ximalaya.ting.kid.adapter.ChildManagerAdapter
import com.ximalaya.ting.kid.domain.model.account.Child
import com.ximalaya.ting.kid.domain.service.listener.ChildrenListener
import com.ximalaya.ting.kid.fragment.SlideTitleFragment
import com.ximalaya.ting.kid.util.Navigator
import com.ximalaya.ting.kid.widget.dialog.baby.BabyAddDialog
import com.miroria.pad.tingkid.R
import kotlinx.android.synthetic.main.fragment_child_manager.*

/**儿童管理界面**/
class ChildManagerFragment : SlideTitleFragment() {

    // The add button counts as full once the child count reaches this limit, and a null children
    // list counts as zero children.
    private val maxChildCount = 5

    private val childrenListener = ChildrenListener {
        // The refresh is handed to postTask instead of running directly inside the listener
        // callback.
        postTask {
            refreshList()
        }
    }

    override fun getTitleRes() = R.string.title_child_manager

    override fun shouldShowLoading() = false

    override fun getContentLayoutId() = R.layout.fragment_child_manager

    override fun onDestroyView() {
        accountService.unregisterChildrenListener(childrenListener)
        super.onDestroyView()
    }

    private lateinit var adapter: ChildManagerAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        accountService.registerChildrenListener(childrenListener)
        addAddButton()
        recyclerView.layoutManager = if (isLandscape) {
            GridLayoutManager(context, 2)
        } else {
            LinearLayoutManager(context)
        }
        adapter = ChildManagerAdapter(activity)
        recyclerView.adapter = adapter
        adapter.setChildren(accountService.children, accountService.selectedChild)
        adapter.setOnEditClickListener(object : ChildManagerAdapter.OnEditClickListener {
            override fun onSwitchChild(child: Child) {
                accountService.selectChild(child.id)
                // Refreshes right away so the list shows the new selection.
                refreshList()
            }

            override fun onEditClick(child: Child) {
                startFragment(Intent(activity, ChildInfoFragment::class.java).also { it.putExtra("arg.child_id", child.id) })
            }
        })
    }

    private fun addAddButton() {
        // isFull is computed once and captured by the click listener, so a changed count only
        // takes effect when this method runs again. For example, with 4 children adding is
        // allowed, and after a refresh with 5 children, 5 >= 5 switches the button to the toast.
        val isFull = (accountService.children?.size ?: 0) >= maxChildCount
        TextView(requireContext()).also {
            it.text = resources.getString(R.string.lbl_add)
            it.textSize = 16f
            it.setPadding(0, 0, DensityUtils.dp2px(20f), 0)
        }.also {
            setRightExtraView(it)
            it.setTextColor(if (isFull) Color.parseColor("#3362413B") else ContextCompat.getColor(requireContext(), R.color.bright_foreground_light))
            it.setOnClickListener {
                if (isFull) {
                    showToast2("最多可添加5个孩子")
                } else {
                    // The dialog's callback opens the feedback page.
                    BabyAddDialog.show(activity) {
                        Navigator.openFeedbackPage(this@ChildManagerFragment.activity)
                    }
                }
            }
        }
    }

    private fun refreshList() {
        val children = accountService.children
        adapter.setChildren(children, accountService.selectedChild)
        addAddButton()
    }

}
