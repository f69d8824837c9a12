/*
 * Binds each PersonnelTagDTO's name into the tagText view of item_skill_tag, one item per tag; the
 * tag's other fields are not shown.
 */
package com.gartelor.android.adapter.main

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.gartelor.android.entity.PersonnelTagDTO

/**
 * The skill tags of a resume, by name.
 */
class SkillTagAdapter : BaseQuickAdapter<PersonnelTagDTO, BaseViewHolder>(R.layout.item_skill_tag) {

    override fun convert(helper: BaseViewHolder, item: PersonnelTagDTO) {
        helper.setText(R.id.tagText, item.name)
    }
}
