package com.jaltalor.platform.dynamicpage;

import com.jaltalor.platform.dynamicpage.model.ItemDetail;
import com.ximalaya.ting.kid.push.UPushConstant;

/**
 * Turns a server jump (type, value, ids) into the link and the click detail of a dynamic-page
 * entry.
 */
public class DynamicPageHelper {

    /**
     * Jump type 7 already carries its link as the value. A limit-free entry (36) opens its album
     * (the origin id) with the limit-free id; every other type goes through the open schema with
     * its own type and value.
     */
    public static String buildLink(int linkType, String originId, String value) {
        switch (linkType) {
            case 7:
                return value;
            case 36:
                return String.format(UPushConstant.SCHEME_URL, 2, originId) + "&limitFreeId=" + value;
            default:
                return String.format(UPushConstant.SCHEME_URL, linkType, value);
        }
    }

    /**
     * Fills the detail the channel click handler switches on. The detail's title carries what is
     * opened (album or subject id, or the url) and its link the display title. Album (2) becomes
     * 257, a schema link (7) 2817 and a web page (8) 9; other jump types are kept. Supplier, origin
     * id and subject type stay readable on the bound data.
     */
    public static void fillDetail(ItemDetail detail, String title, int linkType, String value,
                                  String supplierId, String originId, int subjectType) {
        detail.setTitle(value);
        detail.setLink(title);
        switch (linkType) {
            case 2:
                detail.setType(257);
                break;
            case 7:
                detail.setType(2817);
                break;
            case 8:
                detail.setType(9);
                break;
            default:
                detail.setType(linkType);
                break;
        }
    }
}
