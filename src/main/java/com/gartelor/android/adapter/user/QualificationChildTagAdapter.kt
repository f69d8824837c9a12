/*
 * Draws the tags of one qualification group. Each tag's border, icon background and text share one
 * colour, chosen by whether the tag is lit. The icon is picked from the tag's own type. In edit
 * mode a check icon reflects each tag's checked flag, which the parent adapter toggles.
 */
package com.gartelor.android.adapter.user

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.gartelor.android.R
import com.gartelor.android.entity.PersonnelTagDTO
import com.gartelor.android.entity.QualificationsTagInfo
import com.gartelor.android.util.getDp

class QualificationChildTagAdapter(
    private val isEditMode: Boolean,
    private val tag: QualificationsTagInfo
) :
    BaseQuickAdapter<PersonnelTagDTO, BaseViewHolder>(
        R.layout.item_qualification_child_tag,
        tag.tags
    ) {

    override fun convert(helper: BaseViewHolder, item: PersonnelTagDTO) {
        val itemCheckIcon = helper.getView<View>(R.id.itemCheckIcon)
        val tagContent = helper.getView<View>(R.id.tagContent)
        val tagPreImage = helper.getView<ImageView>(R.id.tagPreImage)
        val tagText = helper.getView<TextView>(R.id.tagText)

        // Outside edit mode the check icon is hidden and its activated state is left as it was.
        itemCheckIcon.visibility = if (isEditMode) View.VISIBLE else View.GONE
        if (isEditMode) {
            itemCheckIcon.isActivated = item.isChecked
        }
        val isLit = item.isLit
        // Lit tags take their colour from the group's type, not the tag's: type 4 gives the yellow
        // hex and any other type the blue one. Unlit tags are always grey.
        val colorHexStr = when (isLit) {
            true -> when (tag.type) {
                4 -> "#FFCA49"
                else -> "#3875F6"
            }
            else -> "#999999"
        }
        // The stroke is 1 dp wide, and a background that is not a GradientDrawable is left
        // untouched.
        val color = Color.parseColor(colorHexStr)
        (tagContent.background as? GradientDrawable)?.setStroke(1f.getDp(), color)
        (tagPreImage.background as? GradientDrawable)?.setColor(color)
        tagText.setTextColor(color)


        // Shows the description, or the name when the description is null or empty.
        tagText.text = item.descr.let {
            if (it.isNullOrEmpty()) {
                item.name
            } else item.descr
        }

        // The icon follows the tag's own type, with separate lit and grey sets; any type outside 1
        // to 5 uses the progress icon in both states.
        val iconRes: Int = when (isLit) {
            true -> when (item.type) {
                1 -> R.mipmap.my_info_star_tag_icon
                2 -> R.mipmap.my_info_blue_v_tag_icon
                3 -> R.mipmap.my_info_star_tag_icon
                4 -> R.mipmap.my_info_yellow_v_tag_icon
                5 -> R.mipmap.my_info_star_tag_icon
                else -> R.mipmap.my_info_progress_tag_icon
            }
            else -> when (item.type) {
                1 -> R.mipmap.my_info_star_tag_icon_gray
                2 -> R.mipmap.my_info_blue_v_tag_icon_gray
                3 -> R.mipmap.my_info_star_tag_icon_gray
                4 -> R.mipmap.my_info_blue_v_tag_icon_gray
                5 -> R.mipmap.my_info_star_tag_icon_gray
                else -> R.mipmap.my_info_progress_tag_icon
            }
        }

        tagPreImage.setImageResource(iconRes)
    }

}
