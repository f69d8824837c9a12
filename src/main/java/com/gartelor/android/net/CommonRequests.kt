/*
 * Wraps two OkGo POST calls as RxJava Observables that emit the server's LzyResponse once and then
 * complete, or fail with the callback's error message. Nothing is sent until subscription, and
 * each subscription sends a new request. saveCertificates first uploads every certificate flagged
 * local, all at once, and rewrites those entries in place. Only after all uploads succeed does it
 * post the whole list along with the three code fields. Requests are tagged with the given
 * context, and callbacks are built with isToastError false, so errors are not toasted and reach
 * subscribers instead.
 */
package com.gartelor.android.net

import android.content.Context
import com.gartelor.android.Constants
import com.gartelor.android.base.BaseActivity
import com.gartelor.android.entity.CertificatesInfo
import com.gartelor.android.entity.CompatVideoDTO
import com.gartelor.android.entity.LzyResponse
import com.gartelor.android.util.CommonKt.uploadFile
import com.gartelor.android.util.upJsonParam
import com.lzy.okgo.OkGo
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

object CommonRequests {

    fun saveCombatVideo(
        context: Context,
        compatVideoDTO: CompatVideoDTO
    ): Observable<LzyResponse<Boolean>> {

        // Only the DTO's id goes into the JSON body; no other field of compatVideoDTO is sent.
        return Observable.create { obsever ->
            OkGo.post<LzyResponse<Boolean>>(Constants.resumeSetCombatVideo)
                .upJsonParam(
                    mapOf(
                        "id" to compatVideoDTO.id
                    )
                )
                .tag(context)
                .execute(object : SimpleHttpCallback<LzyResponse<Boolean>>(false) {
                    override fun onCallSuccess(response: LzyResponse<Boolean>) {
                        obsever.onNext(response)
                        obsever.onComplete()
                    }

                    // The message can be null, and then the Throwable has a null message too.
                    override fun onCallError(error: String?) {
                        super.onCallError(error)
                        obsever.onError(Throwable(error))
                    }
                })
        }
    }

    fun saveCertificates(
        context: BaseActivity,
        nameCode: String?,
        firstCode: String?,
        userDefinedCodeName: String?,
        certificates: List<CertificatesInfo>
    ): Observable<LzyResponse<Boolean>> {
        // Entries with isLocal false are sent as they are, with no upload.
        val localList = certificates.filter { it.isLocal }
        val localObs = if (localList.isNotEmpty()) {
            Observable.create<List<CertificatesInfo>> { parent ->
                val collection = localList.map { info ->
                    Observable.create<CertificatesInfo> { emitter ->
                        uploadFile(
                            context, info.filePath,
                            {
                                // An empty path is a failed upload, which fails the save.
                                if (it.isEmpty()) {
                                    // tryOnError is used so that an error arriving after
                                    // downstream has been disposed, for example after another
                                    // upload already failed the merge, is dropped rather than
                                    // passed to the RxJava global error handler.
                                    emitter.tryOnError(Throwable("上传证书失败"))
                                    return@uploadFile
                                }
                                // This changes the caller's own CertificatesInfo objects, so the
                                // certificates list emitted later carries the returned paths. An
                                // entry uploaded before a failure stays non-local if
                                // saveCertificates is called again.
                                info.filePath = it
                                info.isLocal = false
                                emitter.onNext(info)
                                emitter.onComplete()
                            }
                        )
                    }
                }

                // merge completes only after every upload has completed. The full certificates
                // list is emitted then, not just the uploaded entries. A failed upload errors the
                // whole list instead.
                Observable.merge(collection).subscribe(object : Observer<CertificatesInfo> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: CertificatesInfo) {
                    }

                    override fun onError(e: Throwable) {
                        parent.onError(e)
                    }

                    override fun onComplete() {
                        parent.onNext(certificates)
                        parent.onComplete()
                    }
                })
            }

        } else {
            // With no local files, the save request starts as soon as the result is subscribed.
            Observable.just(certificates)
        }

        // The list passed in is always the full certificates list. An upload error ends the chain
        // before this request is made.
        return localObs.flatMap {
            Observable.create<LzyResponse<Boolean>> { obsever ->
                OkGo.post<LzyResponse<Boolean>>(Constants.resumeSetCertificates)
                    .upJsonParam(
                        mapOf(
                            "certificateList" to it,
                            "code" to nameCode,
                            "firstCode" to firstCode,
                            "userDefinedCodeName" to userDefinedCodeName
                        )
                    )
                    .tag(context)
                    .execute(object : SimpleHttpCallback<LzyResponse<Boolean>>(false) {
                        override fun onCallSuccess(response: LzyResponse<Boolean>) {
                            obsever.onNext(response)
                            obsever.onComplete()
                        }

                        override fun onCallError(error: String?) {
                            super.onCallError(error)
                            obsever.onError(Throwable(error))
                        }
                    })
            }
        }
    }
}
