package com.ximalaya.ting.kid.util

import com.ximalaya.ting.kid.TingApplication
import com.ximalaya.ting.kid.domain.model.ResId
import com.ximalaya.ting.kid.domain.rx.task.HasCopyrightTask
import com.ximalaya.ting.kid.domain.service.CopyrightService
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment
import com.ximalaya.ting.kid.widget.dialog.copyright.CopyrightDialog
import com.ximalaya.ting.kid.widget.dialog.copyright.CopyrightLocationDialog
import com.ximalaya.ting.kid.widget.dialog.copyright.ICopyrightExecute

class CopyrightChecker {

    companion object {

        @JvmStatic
        val instance = CopyrightChecker()
    }

    /**
     * Filled by the application component's injection on the first check; every later check reuses
     * this one task instance, and cancelChecks cancels it.
     */
    lateinit var bulkCheckCopyright: HasCopyrightTask

    private fun checkResourcePlayCopyright(resId: ResId,
                                           useCopyrightDialog: Boolean,
                                           permittedRunnable: Runnable,
                                           noPermittedRunnable: Runnable? = null) {
        checkResourcesPlayCopyright(setOf(resId), useCopyrightDialog, permittedRunnable, noPermittedRunnable)
    }

    private fun checkResourcesPlayCopyright(resIds: Set<ResId>,
                                            useCopyrightDialog: Boolean,
                                            permittedRunnable: Runnable,
                                            noPermittedRunnable: Runnable? = null) {
        if (!::bulkCheckCopyright.isInitialized) {
            TingApplication.getInstance()
                .appComponent
                .inject(this)
        }
        // An empty id set counts as permitted without querying.
        if (resIds.isEmpty()) {
            permittedRunnable.run()
        } else {
            // The ids are set on the task as state before execute, because execute only takes the
            // result callback and a null second argument.
            val task = bulkCheckCopyright
            task.setResIds(resIds)
            task.execute({ isCopyRight ->
                onCopyrightChecked(permittedRunnable,
                    useCopyrightDialog,
                    resIds,
                    noPermittedRunnable,
                    isCopyRight)
            }, null)
        }
    }

    private fun onCopyrightChecked(permittedRunnable: Runnable,
                                   useCopyrightDialog: Boolean,
                                   resIds: Set<ResId>,
                                   negativeRunnable: Runnable?,
                                   checkResult: CopyrightService.CheckResult) {
        if (checkResult.hasCopyright) {
            permittedRunnable.run()
        } else {
            val dialog: BaseDialogFragment
            val dialogInf: ICopyrightExecute
            if (useCopyrightDialog) {
                val copyrightDialog = CopyrightDialog.newInstance()
                dialog = copyrightDialog
                dialogInf = copyrightDialog
                if (negativeRunnable != null) {
                    copyrightDialog.setNegativeExecuteRunnable(negativeRunnable)
                }
            } else if (checkResult.checkLevel === CopyrightService.CheckLevel.IP) {
                val locationDialog = CopyrightLocationDialog.newInstance(resIds.first())
                dialog = locationDialog
                dialogInf = locationDialog
            } else {
                val locationDialog = CopyrightLocationDialog.newLocationInstance()
                dialog = locationDialog
                dialogInf = locationDialog
            }
            dialogInf.setPositiveExecuteRunnable(permittedRunnable)
            dialog.show(TingApplication.getInstance().currentActivity.supportFragmentManager, CopyrightLocationDialog::class.java.simpleName)
        }
    }

    fun cancelChecks() {
        if (::bulkCheckCopyright.isInitialized) {
            bulkCheckCopyright.cancel()
        }
    }

    fun checkResourcePlayNoDialog(resId: ResId, runnable: Runnable) {
        checkResourcePlayCopyright(resId, false, runnable)
    }

    fun checkMultipleResourcePlayNoDialog(resIds: Set<ResId>, runnable: Runnable) {
        checkResourcesPlayCopyright(resIds, false, runnable)
    }

    /**
     * When noCopyrightRunnable is null, runnable also becomes the negative runnable, in addition
     * to the positive one.
     */
    fun checkResourceWithDialog(resId: ResId, runnable: Runnable, noCopyrightRunnable: Runnable? = null) {
        checkResourcePlayCopyright(resId, true, runnable, noCopyrightRunnable ?: runnable)
    }

    /**
     * Same as checkResourceWithDialog with no separate negative runnable.
     */
    fun checkResource(resId: ResId, runnable: Runnable) {
        checkResourceWithDialog(resId, runnable);
    }
}
