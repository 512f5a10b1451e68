/*
 * Abstract base that implements IExpendInquiry while adding no members of its own.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import com.ximalaya.ting.android.xmlog.manager.IExpendInquiry;

abstract class ExpendInquiryImpl implements IExpendInquiry {
}
