package com.bralevo.unified.dialogs.fingerprint.login

import com.bralevo.middle.fingerprint.FingerprintAuthResult
import com.bralevo.middle.fingerprint.FingerprintLogin
import com.bralevo.middle.fingerprint.FingerprintManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * Listens to the fingerprint sensor while the dialog is resumed. A recognised finger unlocks the
 * stored password, which is handed to onFingerprintSuccess; an unknown finger asks to try again;
 * a locked sensor or a sensor error ends in onFingerprintBlocked.
 */
abstract class BaseFingerprintLoginDialogPresenter(
    private val fingerprintManager: FingerprintManager,
    private val fingerprintLogin: FingerprintLogin,
    open val view: BaseFingerprintLoginDialogContract.View,
    protected val model: BaseFingerprintLoginDialogContract.Model
) : BaseFingerprintLoginDialogContract.Presenter {

    private var authentication: Disposable? = null

    override fun onResume() {
        view.setUserMessage(fingerprintLogin.loginName())
        if (model.isTryAgainShown) {
            view.showTryAgainMessage()
        }
        if (fingerprintManager.isBlocked()) {
            onFingerprintBlocked()
            return
        }
        authentication = fingerprintManager.authenticate(fingerprintLogin.encryptedPassword())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result -> onAuthResult(result) }, { onFingerprintBlocked() })
    }

    override fun onPause() {
        authentication?.dispose()
        authentication = null
        fingerprintManager.cancelAuthentication()
    }

    private fun onAuthResult(result: FingerprintAuthResult) {
        when (result) {
            is FingerprintAuthResult.Success -> {
                view.showFingerprintDetected()
                onFingerprintSuccess(result.secret)
            }
            is FingerprintAuthResult.Failed, is FingerprintAuthResult.Help -> {
                model.isTryAgainShown = true
                view.showTryAgainMessage()
            }
            is FingerprintAuthResult.Blocked, is FingerprintAuthResult.Error -> onFingerprintBlocked()
            is FingerprintAuthResult.UnexpectedResult -> onFingerprintUnexpectedResult()
        }
    }

    /**
     * The stored password, unlocked by the recognised finger.
     */
    abstract fun onFingerprintSuccess(result: String)

    abstract fun onFingerprintBlocked()

    abstract fun onFingerprintUnexpectedResult()
}
