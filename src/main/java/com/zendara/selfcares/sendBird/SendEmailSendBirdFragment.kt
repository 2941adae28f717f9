/*
 * Lets the user send an email address and message through the feedback API, together with the
 * stored access token. Submit first checks that both fields are non-empty and then calls callAPI.
 * callAPI shows the progress dialog and hands the request to ApiHelper. ApiHelper's callback shows
 * the outcome: a data response, an HTTP result, or an error offering a retry. The dialog is
 * created in onViewCreated, so callAPI relies on that having run.
 */
package com.zendara.selfcares.sendBird

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.Fragment

import com.google.android.material.textfield.TextInputEditText
import com.jalritec.retrocalls.ResponseResult
import com.jalritec.retrocalls.createAlertDialog
import com.zendara.selfcares.App
import com.zendara.selfcares.R
import com.zendara.selfcares.networking.FeedBackApi
import com.zendara.selfcares.responseModel.CommonResponse
import com.zendara.selfcares.responseModel.Login
import com.zendara.selfcares.util.ApiHelper
import com.zendara.selfcares.util.createProcessDialog
import com.zendara.selfcares.util.retryAPIDialog
import com.zendara.selfcares.util.LoginDataStore

class SendEmailSendBirdFragment : Fragment() {
	private var processDialog: Dialog? = null
	/**
	 * Both are lazy: the service is built on first use, and the login info needs requireContext,
	 * so it must first be read while the fragment is attached.
	 */
	private val api: FeedBackApi by lazy { App.retrofitInit().create(FeedBackApi::class.java) }
	private val loginInfo: Login.Data.Auth? by lazy { LoginDataStore.getLoginInfo(requireContext()) }

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		return inflater.inflate(R.layout.fragment_send_email_send_bird, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		processDialog = requireContext().createProcessDialog()
		view.findViewById<AppCompatButton>(R.id.submit_btn).setOnClickListener {
			// The email is checked before the message, so at most one toast appears per tap.
			view.findViewById<TextInputEditText>(R.id.edit_email).text.apply {
				if (this.isNullOrEmpty()) {
					App.showToast("Please Enter Your Email")
					return@setOnClickListener
				}
			}
			view.findViewById<AppCompatEditText>(R.id.edit_message).text.apply {
				if (this.isNullOrEmpty()) {
					App.showToast("Please Enter Your Message")
					return@setOnClickListener
				}
			}
			callAPI()
		}
	}

	fun callAPI() {
		processDialog?.show()
		ApiHelper.makeRequest(
			api.sendEmailAsync(
				loginInfo?.accessToken,
				view?.findViewById<TextInputEditText>(R.id.edit_email)?.text.toString(),
				view?.findViewById<AppCompatEditText>(R.id.edit_message)?.text.toString()
			)
		) { data: CommonResponse?, result: ResponseResult.HttpResponse?, error: ResponseResult.Error? ->
			data?.apply {
				// Only code 200 shows the dialog, whose "Exit" action goes back; the toast of the
				// message follows for any code.
				if (this.code == 200) {
					requireActivity().createAlertDialog(
						"Message",
						this.message,
						"Okay",
						"Exit",
						{},
						{ requireActivity().onBackPressed() }).show()
				}
				App.showToast(this.message)
			}
			result?.apply {
				App.showToast(this.message)
			}
			error?.apply {
				// The retry action calls callAPI again, which re-shows the progress dialog that
				// the line below dismisses.
				requireActivity().retryAPIDialog(this.message) { callAPI() }
			}
			// Runs after every outcome, so the progress dialog never stays up once the callback
			// returns.
			processDialog?.dismiss()
		}
	}

	override fun onDestroy() {
		super.onDestroy()
		// Dismisses the dialog if it is still showing when the fragment is destroyed mid-request.
		processDialog?.dismiss()
	}
}
