/*
 * Lets the user edit their company profile: it loads the current record from the companyMy
 * endpoint, fills the form and album grid, and on save sends the edits back. Saving checks the
 * required fields in a fixed order. It then merges two Rx chains: a profile chain that always runs
 * and an avatar chain that runs only when a new picture was picked. The profile chain uploads any
 * local album media before the PUT to companyModifyMy, and the avatar chain uploads a local image
 * before the PUT to companyEditAvatar. When both chains complete, a CompanyChangeEvent is posted
 * and the screen closes; any error from either chain stops the whole save.
 */
package com.gartelor.android.activity.user

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.gartelor.android.Constants
import com.gartelor.android.R
import com.gartelor.android.UserManager
import com.gartelor.android.adapter.user.CompanyEditAlbumAdapter
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.entity.CompanyChangeEvent
import com.gartelor.android.entity.CompanyInfoDTO
import com.gartelor.android.entity.KeyValuePair
import com.gartelor.android.entity.LocationInfo
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.entity.MediaInfo
import com.gartelor.android.net.SimpleHttpCallback
import com.gartelor.android.util.AndroidBug5497Workaround
import com.gartelor.android.util.upJsonParam
import com.gartelor.android.util.CommonKt
import com.gartelor.android.util.CommonKt.parseEmpty
import com.gartelor.android.util.RxThreadUtils
import com.gartelor.android.view.onClick
import com.hjq.toast.ToastUtils
import com.lzy.okgo.OkGo

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import org.greenrobot.eventbus.EventBus

/**
 * Implements View.OnClickListener itself so one onClick handles both the address picker row and
 * the avatar row.
 */
class EditCompanyInfoActivity : BaseActivity(), View.OnClickListener {
    companion object {
        fun start(context: Context) {
            context.startActivity(
                Intent(
                    context,
                    EditCompanyInfoActivity::class.java
                )
            )
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_edit_company_info

    /**
     * Key is the locally picked image path and value is its uploaded URL, null until uploaded; a
     * null field means no new avatar was picked, so save skips the avatar request.
     */
    private var avatarImage: KeyValuePair? = null

    /**
     * The last loaded profile; save falls back to its region codes when no new location was
     * chosen.
     */
    private var companyInfo: CompanyInfoDTO? = null

    private lateinit var userAvatarImage: ImageView
    private lateinit var userAvatarBtn: LinearLayout

    private lateinit var companyNameText: EditText
    private lateinit var creditCodeText: EditText
    private lateinit var legalNameText: EditText
    private lateinit var phoneNumberText: TextView
    private lateinit var companyAddressText: TextView
    private lateinit var companyAddressBtn: LinearLayout
    private lateinit var detailAddressText: EditText
    /**
     * Set only by the city picker; when non-null its codes and text replace those of companyInfo
     * in the save request.
     */
    private var chooseLocation: LocationInfo? = null
    private lateinit var companyAlbumRecyclerView: RecyclerView
    private lateinit var companyIntroText: EditText
    private lateinit var mCompanyEditAlbumAdapter: CompanyEditAlbumAdapter

    override fun initView(savedInstanceState: Bundle?) {
        AndroidBug5497Workaround.assistActivity(this)
        setActivityTitle("企业主页修改")
        // Turns the toolbar's right-hand button into the save action.
        findViewById<TextView>(R.id.tvBarRightBtn).run {
            text = "保存"
            visibility = View.VISIBLE
            onClick { save() }
        }
        userAvatarImage = findViewById(R.id.userAvatarImage)
        userAvatarBtn = findViewById(R.id.userAvatarBtn)
        userAvatarBtn.setOnClickListener(this)

        companyNameText = findViewById(R.id.companyNameText)
        creditCodeText = findViewById(R.id.creditCodeText)
        legalNameText = findViewById(R.id.legalNameText)
        phoneNumberText = findViewById(R.id.phoneNumberText)
        companyAddressText = findViewById(R.id.companyAddressText)
        companyAddressBtn = findViewById(R.id.companyAddressBtn)
        companyAddressBtn.setOnClickListener(this)
        detailAddressText = findViewById(R.id.detailAddressText)
        companyAlbumRecyclerView = findViewById(R.id.companyAlbumRecyclerView)

        companyIntroText = findViewById(R.id.companyIntroText)
        // Keep the parent from stealing touches while the intro text is being scrolled
        companyIntroText.setOnTouchListener { v, event ->
            v.parent.requestDisallowInterceptTouchEvent(true);
            // Interception is allowed again on ACTION_UP; returning false leaves the event
            // unconsumed, so the EditText still scrolls and places the cursor itself.
            if (event.action == MotionEvent.ACTION_UP)
                v.parent.requestDisallowInterceptTouchEvent(false);
            false
        }

        // Three columns with a nine-item cap gives at most a 3x3 album.
        companyAlbumRecyclerView.layoutManager = GridLayoutManager(this, 3)
        mCompanyEditAlbumAdapter = CompanyEditAlbumAdapter(maxMediaCount = 9, albumType = 2)
        companyAlbumRecyclerView.adapter = mCompanyEditAlbumAdapter

        // Called last, so every view field is assigned before loadPageInfo can run in the response
        // callback.
        fetchPageInfo()
    }

    override fun fetchPageInfo() {
        OkGo.get<LzyResponse<CompanyInfoDTO>>(Constants.companyMy)
            .tag(this)
            .execute(object : SimpleHttpCallback<LzyResponse<CompanyInfoDTO>>() {
                override fun onCallSuccess(response: LzyResponse<CompanyInfoDTO>) {
                    // A response without data leaves the form empty, and companyInfo stays null.
                    val data = response.data ?: return
                    loadPageInfo(data)
                }
            })
    }

    private fun loadPageInfo(info: CompanyInfoDTO) {
        companyInfo = info
        Glide.with(userAvatarImage).load(info.logo).into(userAvatarImage)

        companyNameText.setText(info.name.parseEmpty())
        creditCodeText.setText(info.creditCode.parseEmpty())
        legalNameText.setText(info.legalPerson.parseEmpty())
        // The phone is only displayed here; save sends the logged-in user's loginPhone rather than
        // this text.
        phoneNumberText.text = info.telPhone
        companyAddressText.setText(info.addressCodeName.parseEmpty())
        detailAddressText.setText(info.address.parseEmpty())

        // Existing album entries are added from the server list; the second argument is true only
        // when the file type is "photo".
        mCompanyEditAlbumAdapter.addMedia(info.files.map {
            MediaInfo(it.path, "photo" == it.type, true)
        })
        companyIntroText.setText(info.introduction.parseEmpty())
    }

    private fun save() {
        // Checks stop at the first empty field, so only one toast is shown per save attempt.
        if (companyNameText.text.isNullOrEmpty()) {
            ToastUtils.show("请输入企业名称")
            return
        }
        if (creditCodeText.text.isNullOrEmpty()) {
            ToastUtils.show("请输入信用代码")
            return
        }
        if (legalNameText.text.isNullOrEmpty()) {
            ToastUtils.show("请输入法人姓名")
            return
        }
        if (companyAddressText.text.isNullOrEmpty()) {
            ToastUtils.show("请选择企业注册地")
            return
        }
        if (detailAddressText.text.isNullOrEmpty()) {
            ToastUtils.show("请输入详细地址")
            return
        }
        if (companyIntroText.text.isNullOrEmpty()) {
            ToastUtils.show("请输入公司介绍")
            return
        }
        // At least one album item is required, whether it is local or already remote.
        if (mCompanyEditAlbumAdapter.currentMediaCount == 0) {
            ToastUtils.show("请上传公司相册")
            return
        }

        // Merged chains run concurrently: onComplete fires only after every chain completes, while
        // the first error ends the whole merge through onError.
        val mergeObs = mutableListOf<Observable<LzyResponse<Boolean>>>()
        mergeObs.add(saveInfo())
        avatarImage?.apply {
            mergeObs.add(uploadAvatar(this))
        }
        Observable.merge(mergeObs)
            .compose(RxThreadUtils.bindOnDestroy(this))
            .subscribe(object : Observer<LzyResponse<Boolean>> {
                override fun onSubscribe(d: Disposable) {
                    showLoadingDialog()
                }

                // Response bodies are ignored; success means only that no chain signalled an
                // error.
                override fun onNext(t: LzyResponse<Boolean>) {}

                override fun onError(e: Throwable) {
                    hideLoadingDialog()
                    ToastUtils.show(e.message)
                }

                override fun onComplete() {
                    hideLoadingDialog()
                    hideLoadingDialog()
                    // Lets other screens listening on the default EventBus know the company data
                    // changed.
                    EventBus.getDefault().post(CompanyChangeEvent())
                    ToastUtils.show("保存成功")
                    this@EditCompanyInfoActivity.finish()
                }
            })
    }

    /**
     * Two stages: first resolve every album item to a remote path, uploading local ones if needed,
     * then PUT the full profile with that file list.
     */
    private fun saveInfo(): Observable<LzyResponse<Boolean>> {
        return Observable.create<List<Map<String, Any?>>> { emitter ->
            val medias = mCompanyEditAlbumAdapter.medias
            // Local items are those not yet marked remote, kept in adapter order so they line up
            // with the upload results.
            val unUploadMedia = medias.filter { !it.isRemote }.toList()
            // With nothing local, the remote list is emitted at once and no upload happens.
            if (unUploadMedia.isEmpty()) {
                emitter.onNext(
                    medias.filter { it.isRemote }.map {
                        mapOf(
                            "path" to it.mediaPath,
                            "type" to if (it.isImageType) "photo" else "video"
                        )
                    }
                )
                emitter.onComplete()
            } else {
                // The callback's URL list is matched to unUploadMedia by index.
                CommonKt.uploadFile(
                    this@EditCompanyInfoActivity,
                    unUploadMedia.map { it.mediaPath }
                ) { data ->
                    if (data.isNullOrEmpty() || data.size != unUploadMedia.size) {
                        emitter.onError(Throwable("上传公司相册失败"))
                    } else {
                        // Marking items remote with their new URL means a retry after a failed PUT
                        // does not upload them again.
                        unUploadMedia.forEachIndexed { index, info ->
                            info.isRemote = true
                            info.mediaPath = data[index]
                        }
                        // Rebuilt from the whole adapter list, so uploaded and existing items keep
                        // their display order.
                        emitter.onNext(
                            medias.filter { it.isRemote }
                                .map {
                                    mapOf(
                                        "path" to it.mediaPath,
                                        "type" to if (it.isImageType) "photo" else "video"
                                    )
                                }
                        )
                        emitter.onComplete()
                    }
                }
            }
        }.flatMap { files ->
            Observable.create<LzyResponse<Boolean>> { emitter ->
                OkGo.put<LzyResponse<Boolean>>(Constants.companyModifyMy)
                    .upJsonParam(
                        hashMapOf<String, Any?>(
                            "address" to detailAddressText.text.toString(),
                            "creditCode" to creditCodeText.text.toString(),
                            "introduction" to companyIntroText.text.toString(),
                            "legalPerson" to legalNameText.text.toString(),
                            "name" to companyNameText.text.toString(),
                            "files" to files,
                            "telPhone" to UserManager.userInfo().loginPhone
                        ).apply {
                            // A newly chosen location wins. Otherwise the stored codes are resent,
                            // and they are all null if the profile never loaded.
                            chooseLocation?.apply {
                                put("addressCodeName", remoteText)
                                // The server's areaCode key takes the picker's countyCode.
                                put("areaCode", countyCode)
                                put("cityCode", cityCode)
                                put("provinceCode", provinceCode)
                            } ?: run {
                                put("provinceCode", companyInfo?.provinceCode)
                                put("cityCode", companyInfo?.cityCode)
                                put("areaCode", companyInfo?.areaCode)
                                put("addressCodeName", companyInfo?.addressCodeName)
                            }
                        }
                    )
                    .tag(this)
                    .execute(object : SimpleHttpCallback<LzyResponse<Boolean>>() {
                        override fun onCallSuccess(response: LzyResponse<Boolean>) {
                            // The PUT result is passed on so the merged save can complete.
                            emitter.onNext(response)
                            emitter.onComplete()
                        }

                        override fun onCallError(error: String?) {
                            // After the base callback handles the error, it is forwarded as a
                            // Throwable so the merged subscriber shows its message.
                            super.onCallError(error)
                            emitter.onError(Throwable(error))
                        }
                    })
            }
        }
    }

    /**
     * A null value means the picked image is not uploaded yet, and key must then be non-null
     * because of the !!. A stored value is reused, so a retry skips the upload.
     */
    private fun uploadAvatar(avatarImage: KeyValuePair): Observable<LzyResponse<Boolean>> {
        return Observable.create<String> { emitter ->
            if (avatarImage.value == null) {
                CommonKt.uploadFile(this@EditCompanyInfoActivity, avatarImage.key!!) { url ->
                    if (url.isNullOrEmpty())
                        emitter.onError(Throwable("上传头像失败"))
                    else {
                        // The URL is kept on the shared pair, so a later save attempt uses the
                        // second branch.
                        avatarImage.value = url
                        emitter.onNext(avatarImage.value)
                        emitter.onComplete()
                    }
                }
            } else {
                // Already uploaded earlier, so go straight to the avatar PUT with the stored URL.
                emitter.onNext(avatarImage.value)
                emitter.onComplete()
            }
        }.flatMap { url ->
            Observable.create<LzyResponse<Boolean>> { emitter ->
                OkGo.put<LzyResponse<Boolean>>(Constants.companyEditAvatar)
                    .upJsonParam(mapOf("path" to url))
                    .tag(this)
                    .execute(object : SimpleHttpCallback<LzyResponse<Boolean>>(false) {
                        override fun onCallSuccess(response: LzyResponse<Boolean>) {
                            emitter.onNext(response)
                            emitter.onComplete()
                        }

                        override fun onCallError(error: String?) {
                            super.onCallError(error)
                            emitter.onError(Throwable(error))
                        }
                    })
            }
        }
    }

    /**
     * Dispatches by view id; clicks from any other view are ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            // The field shows the picker's showText, while save sends remoteText as
            // addressCodeName.
            R.id.companyAddressBtn -> CommonKt.chooseCity(this) {
                chooseLocation = it;
                companyAddressText.setText(it.showText)
            }
            // Only the first picked item is used. Its value is set to null so save uploads the new
            // file, and the image is previewed at once from the local path.
            R.id.userAvatarBtn -> CommonKt.albumPick(this, action = {
                avatarImage = KeyValuePair(it[0].path, null)
                Glide.with(userAvatarImage).load(it[0].path)
                    .error(R.mipmap.default_user_icon)
                    .placeholder(R.mipmap.default_user_icon)
                    .into(userAvatarImage)
            })
        }
    }
}
