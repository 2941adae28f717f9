/*
 * Builds dialogs, Retrofit clients, intents, fragment swaps, input checks, error toasts, JSON
 * asset lists, keyboard hiding and two-column text rows for an Android app, mostly as extension
 * functions on Context, Activity, Fragment and EditText. The helpers are independent:
 * jsonFileToArray relies on the private loadJson, the no-argument hideKeyboard overloads delegate
 * to the one taking a View, and the context-first overloads forward to the extension versions.
 * None of the dialog builders calls show(), so callers must show the returned dialog themselves.
 */
package com.jalritec.retrocalls

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toDrawable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import org.json.JSONArray
import org.json.JSONException

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Inflates the given layout into a dialog that is not cancelable by default, then hands both the
 * view and the dialog to viewBlock before returning, so the caller binds views and click handlers
 * while building it.
 */
fun Context.createAlertDialogCustom(
    layout: Int,
    setCancelAble: Boolean = false,
    viewBlock: (View, AlertDialog) -> Unit
): AlertDialog {

    val dialog: AlertDialog = AlertDialog.Builder(this).create()
    dialog.setCancelable(setCancelAble)

    // Inflating with a null root means the layout's root view has no parent, so layout attributes
    // declared on that root are not applied.
    val view = LayoutInflater.from(this).inflate(layout, null)
    dialog.setView(view)
    dialog.window!!.setFlags(
        WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON,
        0
    )
    // A transparent window background lets the inflated layout's own background and shape show
    // instead of the default dialog frame.
    dialog.window!!.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this, android.R.color.transparent)))

    viewBlock(view,dialog)
    return dialog
}

/** The same dialog for callers that pass the context first. */
@JvmName("createAlertDialogCustomIn")
fun createAlertDialogCustom(
    context: Context,
    layout: Int,
    setCancelAble: Boolean = false,
    viewBlock: (View, AlertDialog) -> Unit
): AlertDialog = context.createAlertDialogCustom(layout, setCancelAble, viewBlock)


/**
 * Each call builds a fresh OkHttpClient with 3-minute connect, call and read timeouts, Gson
 * conversion and the coroutine call adapter, so repeated calls do not share a connection pool.
 */
fun retrofit(): Retrofit {

    val client = OkHttpClient.Builder()
    client.connectTimeout(3,TimeUnit.MINUTES)
    client.callTimeout(3,TimeUnit.MINUTES)
    client.readTimeout(3,TimeUnit.MINUTES)
    val logging = HttpLoggingInterceptor()
    logging.apply {
        // BODY level logs request and response headers and full bodies.
        logging.level = HttpLoggingInterceptor.Level.BODY
    }
    client.addInterceptor(logging)

    return Retrofit.Builder().baseUrl("https://api.example/api/v1/")
        .addConverterFactory(GsonConverterFactory.create()).client(client.build()).addCallAdapterFactory(
            CoroutineCallAdapterFactory()
        )
        .build()
}

/**
 * Same client setup as retrofit(), plus a BasicAuthInterceptor built from the given credentials
 * and a different base URL.
 */
fun retrofitSkillMatch(userName:String,password:String): Retrofit {
    val client = OkHttpClient.Builder()
    client.connectTimeout(3,TimeUnit.MINUTES)
    client.callTimeout(3,TimeUnit.MINUTES)
    client.readTimeout(3,TimeUnit.MINUTES)
    val authInterceptor = BasicAuthInterceptor(userName, password)
    val logging = HttpLoggingInterceptor()
    logging.apply {
        logging.level = HttpLoggingInterceptor.Level.BODY
    }
    client.addInterceptor(logging)
    // The logger is an application interceptor and the auth one a network interceptor, so the
    // logger runs first and does not see headers the network interceptor adds.
    client.addNetworkInterceptor(authInterceptor)
    return Retrofit.Builder().baseUrl("https://host2.example/skill-match/mobile/api/")
        .addConverterFactory(GsonConverterFactory.create()).client(client.build()).addCallAdapterFactory(
            CoroutineCallAdapterFactory()
        )
        .build()

}

/**
 * Same client setup as retrofit(), pointed at the campaign base URL.
 */
fun retrofitCampaign():Retrofit{

    val client = OkHttpClient.Builder()
    client.connectTimeout(3,TimeUnit.MINUTES)
    client.callTimeout(3,TimeUnit.MINUTES)
    client.readTimeout(3,TimeUnit.MINUTES)
    val logging = HttpLoggingInterceptor()
    logging.apply {
        logging.level = HttpLoggingInterceptor.Level.BODY
    }
    client.addInterceptor(logging)

    return Retrofit.Builder().baseUrl("http://campaign.example/api/web/v1/")
        .addConverterFactory(GsonConverterFactory.create()).client(client.build()).addCallAdapterFactory(
            CoroutineCallAdapterFactory()
        )
        .build()

}

/**
 * inline with a reified T is what allows T::class.java here, giving an explicit Intent for
 * activity T.
 */
inline fun <reified T : Activity> Context.launched(): Intent {
    return Intent(this, T::class.java)
}

/**
 * Runs block on the intent and returns the same receiver as its own type T for chaining, for
 * example launched<SomeActivity>().putsome { putExtra("id", 5) }.
 */
fun <T : Intent> T.putsome(block: Intent.() -> Unit): T {
    block()
    return this
}


/**
 * Trims before checking, so "   " counts as empty: the field gets an error message and the result
 * is false.
 */
fun EditText.emptyError() : Boolean{
    var isFilled = true
    if (this.text.toString().trim().isEmpty()) {
        this.error = "This Is Require!"
        isFilled = false
    }
    return isFilled
}


fun EditText.passLength(): Boolean {
    // Counts untrimmed characters, so a 7-character "abc1234" fails while eight spaces pass.
    if (this.text.toString().length < 8) {
        this.error = "Minimum 8 Characters Require !"
        return false
    }
    return true
}

/**
 * Replaces whatever fragment sits in the container with the container's id; the transaction is not
 * added to the back stack and commit() applies it asynchronously.
 */
fun FragmentActivity.openFragment(fragment : Fragment,layout: FrameLayout){
    val fm: FragmentManager = this.supportFragmentManager
    val fragmentTransaction: FragmentTransaction = fm.beginTransaction()
    fragmentTransaction.replace(layout.id, fragment)
    fragmentTransaction.commit()
}

fun Context.showErrorToast(code: Int?) {
    // Only 404 to 407 produce a toast; null or any other code shows nothing.
    when (code) {
        // Token not found
        404 -> Toast.makeText(this, "Not Authorized (Missing Token)", Toast.LENGTH_SHORT).show()

        // Parameters Missing
        405 -> Toast.makeText(this, "Please fill all the fields (Parameters Missing)", Toast.LENGTH_SHORT).show()

        // Authentication Failed
        406 -> Toast.makeText(this, "Authentication Failed (Token Expired)", Toast.LENGTH_SHORT).show()

        // Some thing is wrong
        407 -> Toast.makeText(this, "Something Strange Happened!", Toast.LENGTH_SHORT).show()
    }
}

/**
 * Expects the asset to hold a JSON array of objects, each with a "name" string, and returns the
 * names in array order; an element that is not an object or lacks "name" throws JSONException.
 */
@Throws(JSONException::class)
fun jsonFileToArray(context: Context, filename: String): java.util.ArrayList<String> {
    val jsonFileString = loadJson(filename, context)
    val myJSONArray = JSONArray(jsonFileString)
    val cities: java.util.ArrayList<String> = java.util.ArrayList()
    if (myJSONArray.length() > 0) {
        for (i in 0 until myJSONArray.length()) {
            val currentRec = myJSONArray.getJSONObject(i)
            val name = currentRec.getString("name")
            cities.add(name)
        }
    }
    return cities
}


/**
 * Reads the whole asset into a buffer sized by available() and decodes it as UTF-8, printing the
 * stack trace and returning null on IOException.
 */
private fun loadJson(file: String, context: Context): String? {
    return try {
        val inputStream = context.assets.open(file)
        val size = inputStream.available()
        val buffer = ByteArray(size)
        inputStream.read(buffer)
        inputStream.close()
        String(buffer, Charsets.UTF_8)
    } catch (ex: IOException) {
        ex.printStackTrace()
        null
    }
}

fun Fragment.hideKeyboard() {
    // Does nothing when the fragment has no view or no activity.
    view?.let { activity?.hideKeyboard(it) }
}

fun Activity.hideKeyboard() {
    // With no focused view, a new View that is not attached to any window stands in for the
    // focused one.
    hideKeyboard(currentFocus ?: View(this))
}

fun Activity.hideKeyboard(view: View) {
    val inputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
}


/**
 * Appends a horizontal row of two TextViews to viewGroup; each gets width 0 and a weight, so leftW
 * 1f and rightW 2f give the left text a third of the row's width.
 */
fun Context.horizontallyAlignTextView(
    viewGroup: ViewGroup,
    left: String,
    right: String,
    leftW : Float,
    rightW : Float
    ) {


    //horizontal linear layout
    val horizontalLayout = LinearLayout(this)
    horizontalLayout.layoutParams = LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT)

    //left parameter
    val paramsLeft = LinearLayout.LayoutParams(0,
        ViewGroup.LayoutParams.MATCH_PARENT, leftW)

    //right parameter
    val paramsRight = LinearLayout.LayoutParams(0,
        ViewGroup.LayoutParams.MATCH_PARENT, rightW)

    horizontalLayout.orientation = LinearLayout.HORIZONTAL
    // Padding values are raw pixels, not dp.
    horizontalLayout.setPadding(40, 40, 40, 40)
    horizontalLayout.gravity = Gravity.CENTER

    //Left Text view
    val textViewLeft = TextView(this)
    textViewLeft.textSize = 20f
    textViewLeft.layoutParams = paramsLeft
    // Only the left label is black and bold; the right one keeps the default text style.
    textViewLeft.setTextColor(Color.parseColor("#000000"))
    textViewLeft.setTypeface(textViewLeft.typeface, Typeface.BOLD)
    textViewLeft.text = left

    //Right Text view
    val textViewRight = TextView(this)
    textViewRight.textSize = 20f
    textViewRight.layoutParams = paramsRight
    textViewRight.text = right

    horizontalLayout.addView(textViewLeft)
    horizontalLayout.addView(textViewRight)
    viewGroup.addView(horizontalLayout)
}

/**
 * Builds a rounded white card in code holding an image, two messages and a gradient Retry button;
 * the Retry click runs onclick but does not dismiss the dialog.
 */
fun Context.noInternetDialog(drawable: Int, onclick: () -> Unit): AlertDialog {
    val alertBuilder = AlertDialog.Builder(this)
    val dialog = alertBuilder.create()

    // Eight values give an x and y radius for each of the four corners.
    val rid = floatArrayOf(50f, 50f, 50f, 50f, 50f, 50f, 50f, 50f)
    val rd = ShapeDrawable()
    // With a null inset there is no inner rectangle, so only the outer radii shape the card.
    rd.shape = RoundRectShape(rid, null, rid)
    rd.setTint(Color.WHITE)

    // layout
    val ll = LinearLayout(this)
    ll.layoutParams = LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    )
    ll.background = rd
    ll.orientation = LinearLayout.VERTICAL
    ll.setPadding(40, 60, 40, 60)
    ll.gravity = Gravity.CENTER

    //imageview
    val imageView = ImageView(this)
    imageView.layoutParams = ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    )
    imageView.setImageResource(drawable)
    imageView.setPadding(8, 8, 8, 8)

    //text view 1
    val textView1 = TextView(this)
    textView1.text = "No Internet Available"
    textView1.gravity = Gravity.CENTER_HORIZONTAL
    textView1.textSize = 20f
    textView1.setPadding(0, 64, 0, 0)
    textView1.layoutParams = ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    )

    //text view 2
    val textView2 = TextView(this)
    textView2.text = "Please check your connectivity settings."
    textView2.gravity = Gravity.CENTER_HORIZONTAL
    textView2.textSize = 18f
    textView2.setPadding(0, 32, 0, 32)
    textView2.layoutParams = ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    )

    val gd = GradientDrawable(
        GradientDrawable.Orientation.BL_TR,
        intArrayOf(Color.parseColor("#FF00F2FE"), Color.parseColor("#FF4FACFE"))
    )
    gd.cornerRadius = 15f
    val button = Button(this)
    button.text = "Retry"
    button.setTextColor(Color.WHITE)
    button.background = gd
    // the button reuses the container's layout params
    val params = ll.layoutParams as LinearLayout.LayoutParams
    params.setMargins(0, 30, 0, 30)
    button.layoutParams = params
    button.setOnClickListener { onclick() }

    ll.addView(imageView)
    ll.addView(textView1)
    ll.addView(textView2)
    ll.addView(button)

    dialog.setView(ll)

    // A transparent window background leaves the rounded white card visible without the default
    // dialog frame.
    dialog.window?.setBackgroundDrawable(Color.TRANSPARENT.toDrawable())

    return dialog

}

/**
 * Two-button dialog that cannot be cancelled by back or outside touch; the positive button
 * dismisses and then runs positiveFun.
 */
fun Context.createAlertDialog(
    title: String,
    desc: String,
    positiveText: String,
    negativeText: String,
    positiveFun: () -> Unit,
    negativeFun: (() -> Unit)?,
): AlertDialog {
    val dialogBuilder = AlertDialog.Builder(this)
    dialogBuilder.setTitle(title)
    dialogBuilder.setMessage(desc)
    dialogBuilder.setPositiveButton(positiveText) { dialog, id ->
        dialog.dismiss()
        positiveFun()
    }

    // A null negativeFun only dismisses; otherwise negativeFun runs and this handler makes no
    // dismiss call.
    dialogBuilder.setNegativeButton(negativeText) { dialog, _ ->
        if (negativeFun == null) {
            dialog.dismiss()
        } else {
            negativeFun()
        }
    }
    dialogBuilder.setCancelable(false)
    return dialogBuilder.create()
}

/** The same dialog for callers that pass the context first. */
@JvmName("createAlertDialogIn")
fun createAlertDialog(
    context: Context,
    title: String,
    desc: String,
    positiveText: String,
    negativeText: String,
    posAction: () -> Unit,
    negAction: (() -> Unit)?,
): AlertDialog = context.createAlertDialog(title, desc, positiveText, negativeText, posAction, negAction)
