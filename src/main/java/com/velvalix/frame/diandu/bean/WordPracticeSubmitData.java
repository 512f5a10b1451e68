/*
 * Serializable holder for one spelling-practice submission, filled through setters: the unit id,
 * the spelling records, the index reached, the favourite changes and an int submit type.
 */
package com.velvalix.frame.diandu.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 拼写练习提交：单元、拼写记录、做到的序号、收藏变更与提交类型
 */
public class WordPracticeSubmitData implements Serializable {
    private String catalog_id;
    private List<Spelldata> spell_datas;
    private int spell_index;
    private List<Markdata> mark_datas;
    /**
     * A plain int; this class neither checks nor names its allowed values.
     */
    private int submit_type;

    public void setCatalog_id(String catalog_id) {
        this.catalog_id = catalog_id;
    }

    public List<Spelldata> getSpell_datas() {
        return spell_datas;
    }

    public void setSpell_datas(List<Spelldata> spell_datas) {
        this.spell_datas = spell_datas;
    }

    public int getSpell_index() {
        return spell_index;
    }

    public void setSpell_index(int spell_index) {
        this.spell_index = spell_index;
    }

    public void setMark_datas(List<Markdata> mark_datas) {
        this.mark_datas = mark_datas;
    }

    public void setSubmit_type(int submit_type) {
        this.submit_type = submit_type;
    }
}
