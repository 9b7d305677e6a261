/*
 * Collects a trainer's sign-up data, checks it field by field, and sends it with the chosen CV
 * through the view model, whose live result drives the progress view and the outcome. The CV
 * arrives through onActivityResult, which fills cvFile. validateData requires both that file and
 * an accepted privacy dialog before any request starts. On success a dialog leads to the login
 * screen in a fresh task; on failure the progress view is hidden.
 */
package com.tallevio.trainersstation.view

import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.snackbar.Snackbar
import com.tallevio.trainersstation.R
import com.tallevio.trainersstation.api.ResultModel
import com.tallevio.trainersstation.api.TrainerAccountParams
import com.tallevio.trainersstation.model.LoginModel
import com.tallevio.trainersstation.util.EmailValidator
import com.tallevio.trainersstation.util.Shared
import com.tallevio.trainersstation.view.dialog.PrivacyDialog
import com.tallevio.trainersstation.view.dialog.SuccessCreateAccountDialog
import com.tallevio.trainersstation.viewModel.CreateNewAccountScreenViewModel

import kotlinx.android.synthetic.main.activity_create_new_account_screen.*

import retrofit2.HttpException
import java.io.File

/**
 * Trainer sign-up: the client screen's fields and checks plus the trainer's fields and a CV file,
 * picked through the document chooser and copied into the cache.
 */
class CreateNewAccountScreenActivity : AppCompatActivity() {
    lateinit var viewModel: CreateNewAccountScreenViewModel
    lateinit var dialog: PrivacyDialog
    /**
     * Set only by the privacy dialog's callback and cleared by tapping the button again;
     * validateData refuses to submit while it is false.
     */
    private var privacyIsAccepted = false
    /**
     * Null until a document has been picked and copied; the request sends this file.
     */
    private var cvFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_new_account_screen)
        viewModel = ViewModelProviders.of(this).get(CreateNewAccountScreenViewModel::class.java)
        initContent()
    }

    private fun initContent() {
        rightBtn.setOnClickListener { finish() }
        uploadCvBtn.setOnClickListener {
            // The chooser is limited to openable PDF documents, and the answer comes back to
            // onActivityResult under PICK_CV.
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT)
                    .addCategory(Intent.CATEGORY_OPENABLE).setType("application/pdf"), PICK_CV)
        }
        leftBtn.setOnClickListener {
            if (validateData()) {
                // The progress view stays visible until onError or onSuccess hides it.
                Shared.showProgress(spin_kit)
                // Each tap that passes validation starts a new request and adds a new observer for
                // its result.
                viewModel.createTrainerAccount(TrainerAccountParams(userNameTV.text.toString(),
                        nameTV.text.toString(),
                        phoneNameTV.text.toString(),
                        emailTV.text.toString(),
                        passwordTV.text.toString(),
                        experienceET.text.toString(),
                        birthDateET.text.toString(),
                        cvTV.text.toString(),
                        cvFile,
                        vipPriceET.text.toString(),
                        simplePriceET.text.toString())).observe(this, Observer {
                    // An error result takes precedence; a result that is neither an error nor a
                    // success is ignored, and the progress view stays shown.
                    if (it!!.isError) onError(it.error!!)
                    else if (it.isSuccess) onSuccess(it.data)
                })
            }
        }
        privacyBtn.setOnClickListener {
            // A second tap withdraws acceptance without showing the dialog.
            if (privacyIsAccepted) {
                privacyIsAccepted = false
                privacyBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        ContextCompat.getDrawable(this, R.drawable.ic_empty_check), null, null, null)
            } else {
                // The callback receives the accepted flag, stores it and closes the dialog.
                dialog = PrivacyDialog(this) {
                    privacyBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            ContextCompat.getDrawable(this, R.drawable.ic_filled_check), null, null, null)
                    privacyIsAccepted = it
                    dialog.dismiss()
                }
                dialog.show()
            }
        }
    }

    /** Copies the picked document into the cache, since the upload needs a File. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // A cancelled pick, another request code or an empty result leaves the earlier cvFile and
        // button label unchanged.
        if (requestCode == PICK_CV && resultCode == RESULT_OK && uri != null) {
            // Every pick overwrites the same cache file, so only the latest document is kept.
            val file = File(cacheDir, "cv.pdf")
            contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            cvFile = file
            // The button shows the URI's last path segment, and the error that validateData set on
            // it is cleared.
            uploadCvBtn.text = uri.lastPathSegment
            uploadCvBtn.error = null
        }
    }

    fun onError(e: Throwable) {
        Shared.hideProgress(spin_kit)
        // Only an HTTP 500 response shows a toast; any other error only hides the progress view.
        if (e is HttpException && e.response()!!.code() == 500)
            Toast.makeText(this, getString(R.string.internet_problem), Toast.LENGTH_SHORT).show()
    }

    fun onSuccess(result: ResultModel<List<LoginModel>>?) {
        Shared.hideProgress(spin_kit)
        // A null result counts as a failure and shows the same message as a server error.
        if (result != null) {
            SuccessCreateAccountDialog(this) {
                val intent = Intent(this, LoginScreenActivity::class.java)
                // Clearing the task removes this screen and the ones before it, so pressing back
                // does not return to the form.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }.show()
        } else {
            Toast.makeText(this, getString(R.string.internet_problem), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The first failing field receives the error; for example, a six-character user name is
     * rejected before any other field is looked at.
     */
    private fun validateData(): Boolean {
        // The client screen's checks in its order, then the trainer's fields and the CV file; they
        // stop at the first failure, and the privacy prompt appears only once every field passes.
        if (userNameTV.text.length < 8) {
            userNameTV.error = getString(R.string.username_more_than_eight)
            return false
        } else if (nameTV.text.isEmpty()) {
            nameTV.error = getString(R.string.important_information)
            return false
        } else if (phoneNameTV.text.isEmpty()) {
            phoneNameTV.error = getString(R.string.important_information)
            return false
        } else if (passwordTV.text.length < 8) {
            passwordTV.error = getString(R.string.password_more_than_eight)
            return false
        } else if (passwordTV.text.toString() != rePasswordTV.text.toString()) {
            // When the two passwords differ, the error goes on the repeat field.
            rePasswordTV.error = getString(R.string.important_information)
            return false
        } else if (!EmailValidator().isValidEmail(emailTV.text)) {
            emailTV.error = getString(R.string.important_information)
            return false
        } else if (experienceET.text.isEmpty()) {
            experienceET.error = getString(R.string.important_information)
            return false
        } else if (birthDateET.text.isEmpty()) {
            birthDateET.error = getString(R.string.important_information)
            return false
        } else if (cvTV.text.isEmpty()) {
            cvTV.error = getString(R.string.important_information)
            return false
        } else if (simplePriceET.text.isEmpty()) {
            simplePriceET.error = getString(R.string.important_information)
            return false
        } else if (vipPriceET.text.isEmpty()) {
            vipPriceET.error = getString(R.string.important_information)
            return false
        } else if (cvFile == null) {
            // A missing file is flagged on the upload button, even when cvTV holds text.
            uploadCvBtn.error = getString(R.string.important_information)
            return false
        } else if (!privacyIsAccepted) {
            // Privacy that has not been accepted is reported with a snackbar on the content view
            // rather than with a field error.
            Snackbar.make(findViewById(android.R.id.content),
                    getString(R.string.please_accept_privacy),
                    Snackbar.LENGTH_LONG).show()
            return false
        }
        return true
    }

    companion object {
        /**
         * Request code that onActivityResult matches against.
         */
        private const val PICK_CV = 7
    }
}
