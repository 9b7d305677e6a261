/*
 * Shows a single order fetched by its id, and exposes the status changes that the current user may
 * request on it. onCreate reads the "orderId" extra and sets up the top bar according to the
 * logged-in user's i_type, then calls getOrderById. getOrderById observes the view model's
 * getAllOrders LiveData and passes a successful reply to onSuccess, which fills the views and
 * wires the buttons according to the order's i_status and the user's i_type. Each button calls
 * changeStatus or addLessons and routes the reply to onSuccessChangeStatus, which shows a toast
 * and calls getOrderById again, so the screen is rebuilt from the server's new state. Every
 * failure from these calls goes through onError, and the screen-wide state shared between these
 * paths is orderId, model and cancelDialog.
 */
package com.tallevio.trainersstation.view

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.gson.Gson
import com.tallevio.trainersstation.R
import com.tallevio.trainersstation.api.ResultContainer
import com.tallevio.trainersstation.api.ResultModel
import com.tallevio.trainersstation.model.LoginModel
import com.tallevio.trainersstation.model.OrderModel
import com.tallevio.trainersstation.util.LoginClass
import com.tallevio.trainersstation.util.Shared
import com.tallevio.trainersstation.view.dialog.AddLessonDialog
import com.tallevio.trainersstation.view.dialog.CancelCourseDialog
import com.tallevio.trainersstation.viewModel.OrdersListScreenFragmentVM

import kotlinx.android.synthetic.main.activity_order_details_screen.*
import kotlinx.android.synthetic.main.activity_order_details_screen.view.*

import retrofit2.HttpException

class OrderDetailsScreen : AppCompatActivity() {

    /**
     * Taken from the "orderId" intent extra and null if the starter did not supply it. Every
     * view-model call runs it through toInt, so the extra is expected to hold a decimal integer
     * string.
     */
    private var orderId : String ? =null
    lateinit var backBtn: RelativeLayout
    /**
     * Obtained through ViewModelProviders.of(this), so it is scoped to this activity and survives
     * configuration changes. Every request this screen makes goes through this one instance.
     */
    private lateinit var model: OrdersListScreenFragmentVM
    /**
     * Assigned only when rightBtn is clicked. The type 4 branch of onSuccessChangeStatus dismisses
     * it, and that branch is reached only from the callback of this same dialog, so by then it has
     * always been assigned.
     */
    lateinit var cancelDialog: CancelCourseDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_details_screen)
        // The view model must exist before getOrderById runs at the end of onCreate and before any
        // click listener below fires.
        model = ViewModelProviders.of(this)[OrdersListScreenFragmentVM::class.java]
        orderId = intent.getStringExtra("orderId")

        titleTV.text = getString(R.string.order_detail)
        // The back button is looked up inside the included top bar instead of through a synthetic
        // property, and it only finishes this activity.
        backBtn = topBarView.findViewById(R.id.backBtn)
        topBarView.findViewById<ImageView>(R.id.backBtnIV).setImageResource(R.drawable.ic_back)
        backBtn.setOnClickListener {
            finish()
        }

        // Requires a logged-in user, because of the non-null assertion. Users whose i_type is 2
        // get rightBtn as a finish-order action and lose the menu button entirely (GONE). Every
        // other user keeps the layout space of the menu button but cannot see it (INVISIBLE).
        if (LoginClass.login.user!!.i_type != 2) {
            menuBtn.visibility = View.INVISIBLE
        } else {
            rightBtn.visibility = View.VISIBLE
            rightBtn.text = getString(R.string.finish_order)
            menuBtn.visibility = View.GONE
            rightBtn.setTextColor(Color.WHITE)
            rightBtn.setOnClickListener {
                // A new dialog is built on each click and replaces the previous reference. The
                // lambda runs when the user confirms in the dialog, and only then is the status
                // request sent.
                cancelDialog = CancelCourseDialog(this@OrderDetailsScreen) {

                    // The status goes to changeStatus as the string "4", and the matching Int 4 is
                    // handed to onSuccessChangeStatus, so that it dismisses this dialog and shows
                    // the finish message. A failure leaves the dialog open and reports through
                    // onError.
                    model.changeStatus(orderId?.toInt(), "4")
                        .observe(this, Observer<ResultContainer<ResultModel<List<OrderModel>>>> {
                            if (it.isError) {
                                onError(it.error)
                            } else if (it.isSuccess) {
                                onSuccessChangeStatus(it.data!!, 4)
                            }
                        })

                }
                cancelDialog.show()
            }
        }
        // Runs once per creation. Later reloads happen only from onSuccessChangeStatus after a
        // successful status change.
        getOrderById()
    }

    private fun getOrderById() {
        // Before adding the new observer, it removes every observer this activity owns on the
        // returned LiveData. If getAllOrders hands back the same instance on a reload, onSuccess
        // still runs only once per emission instead of once for each earlier load. The first
        // argument and the last two are passed as null, so orderId alone selects the order.
        model.getAllOrders(null,orderId,null,null).also { it.removeObservers(this) }
            .observe(this, Observer<ResultContainer<ResultModel<List<OrderModel>>>> {
                // Error takes precedence over success. An emission that reports neither state is
                // ignored.
                if (it.isError) {
                    onError(it.error)
                } else if (it.isSuccess) {
                    onSuccess(it.data!!)

                }
            })
    }


    /**
     * Handles failures from all requests on this screen, both the initial load and every status
     * change.
     */
    fun onError(it: Throwable?) {
        if (it is HttpException) {
            // response() is assumed non-null for an HttpException here. The log receives the body
            // content.
            Log.e("ERROR", it.response()!!.errorBody()?.string())
            // An HTTP 500 shows the R.string.accept toast. Other HTTP codes are only logged, with
            // no toast, and any non-HTTP throwable, including null, is reported as an internet
            // problem.
            if (it.response()!!.code() == 500) {
                Toast.makeText(this, getString(R.string.accept), Toast.LENGTH_SHORT).show()
            }

        } else {
            Toast.makeText(this, getString(R.string.internet_problem), Toast.LENGTH_SHORT).show()
        }

    }


    /**
     * type is the status code that was requested, not one read back from the server. 2 means
     * accept, 3 paid, 4 finish, 5 cancel, and 8 lessons added, which has no message of its own.
     * A toast and a reload only happen when success and resultObject are both
     * present.
     */
    fun onSuccessChangeStatus(result: ResultModel<List<OrderModel>>?, type: Int?) {
        if (result != null) {
            Log.e("OrderModel List :", "Success")
            // A missing success block is silent for every type except 8, which is the add-lessons
            // reply.
            if (result.success != null) {

                if (result.success.resultObject != null) {
                    when (type) {
                        2 -> {
                            Toast.makeText(
                                this,
                                getString(R.string.accept_order_message),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        3 -> {
                            Toast.makeText(
                                this,
                                getString(R.string.payed_order_message),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        4 -> {
                            // Only the finish path closes a dialog. Types 2, 3 and 5 are sent
                            // directly from buttons and have no dialog to dismiss.
                            cancelDialog.dismiss()
                            Toast.makeText(
                                this,
                                getString(R.string.finish_order_message),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        5 -> {
                            Toast.makeText(
                                this,
                                getString(R.string.cancel_order_message),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                    // Reloads the order so the status label and buttons reflect the new state.
                    // getOrderById replaces this screen's observer of the list.
                    getOrderById()
                }
            } else {
                // For the add-lessons request, a reply without a success block shows the
                // R.string.no_session message instead of reloading the order.
                if (type == 8) {
                    Toast.makeText(this, getString(R.string.no_session), Toast.LENGTH_SHORT).show()
                }
            }

        }
    }


    /**
     * A null reply shows a toast, and a null success or resultObject, or an empty list (no such
     * order), shows nothing; otherwise the server returns the requested order first.
     */
    private fun onSuccess(data: ResultModel<List<OrderModel>>?) {
        if (data != null) {
            Log.e("OrderModel List :", "Success")
            // The list is null if either success or resultObject is null, and isNullOrEmpty then
            // skips all view updates.
            val orders = data.success?.resultObject


            if (!orders.isNullOrEmpty()) {
                // Only the first element is used, and any further orders in the list are ignored.
                val orderModel = orders.get(0)
                dateTimeTV.text = orderModel.dt_created_date
                clientNameTV.text = orderModel.s_client_name
                trainerNameTV.text = orderModel.s_trainer_name
                var priceText = resources.getString(R.string.price)
                // R.string.price is used as a java.lang.String.format pattern that takes the price
                // as a string argument. The value goes in through its toString, so a Double price
                // of 150.0 is shown as "150.0", not "150".
                priceText = java.lang.String.format(priceText,orderModel.d_course_price.toString())

                textPriceTV.text = priceText


                // Only the exact language code "ar" selects the _ar course name. Every other
                // value, including an unset one, falls back to the _en name.
                if (Shared.defaultLanguage == "ar") {
                    courseTitleTV.text = orderModel.s_course_name_ar
                } else {
                    courseTitleTV.text = orderModel.s_course_name_en
                }
                // For example, a lesson count of 12 gives "12" followed by a space and the
                // R.string.session text.
                sessionTitleV.text =
                    orderModel.i_course_lessons_count.toString() + " " + getString(R.string.session)
                var periodText = resources.getString(R.string.day)
                // R.string.day is likewise a format pattern with one string slot for the number of
                // days.
                periodText = java.lang.String.format(periodText,orderModel.i_course_duration.toString())
                textperiodTV.text = periodText

                mapBtn.setOnClickListener {
                    // Builds a Google Maps query URL from the coordinates joined by a comma.
                    // ACTION_VIEW then lets whichever installed app handles that URI open it.
                    val strUri =
                        "http://maps.google.com/maps?q=" + orderModel.d_latitude + ","+orderModel.d_longitude
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(strUri))
                    startActivity(intent)

                }

                // This branch covers users whose i_type is not 2, and the else branch below covers
                // i_type 2. Inside each branch, the separate when blocks each match exactly one
                // status. Since i_status is a single value, at most one of them acts on any pass
                // through this method.
                if (LoginClass.login.user!!.i_type != 2) {

                    when (orderModel.i_status) {
                        1 -> {
                            accountCL.visibility = View.VISIBLE
                            accountCL.soldeTV.text = orderModel.i_lessons_balance.toString() +" "+
                                    getString(R.string.session)

                            var remindedDays = resources.getString(R.string.day)
                            remindedDays = java.lang.String.format(remindedDays,orderModel.i_remaining_days.toString())

                            accountCL.daysTV.text = remindedDays
                            // Only exactly zero remaining days is shown in red. Any other value,
                            // including a negative one, is black.
                            if (orderModel.i_remaining_days != 0) {
                                accountCL.daysTV.setTextColor(getColor(R.color.black))
                            } else {
                                accountCL.daysTV.setTextColor(getColor(R.color.red))
                            }

                            // With status 1, users outside i_type 2 get only the balance panel and
                            // no action buttons.
                            offer_button.visibility = View.GONE

                        }
                    }


                    when (orderModel.i_status) {
                        2 -> {
                            accountCL.visibility = View.VISIBLE
                            var balance = orderModel.i_lessons_balance.toString() +" "+
                                    getString(R.string.session)


                            accountCL.soldeTV.text = balance
                            var remindedDays = resources.getString(R.string.day)
                            remindedDays = java.lang.String.format(remindedDays,orderModel.i_remaining_days.toString())
                            accountCL.daysTV.text =remindedDays

                            if (orderModel.i_remaining_days != 0) {
                                accountCL.daysTV.setTextColor(getColor(R.color.black))
                            } else {
                                accountCL.daysTV.setTextColor(getColor(R.color.red))
                            }

                            offer_button.visibility = View.GONE
                            // In this branch the pay action appears only at status 2, and it
                            // requests status 3.
                            pay_button.visibility = View.VISIBLE
                            session_button.visibility = View.GONE

                            // This listener is attached while session_button is hidden, so it
                            // matters only if a later reload shows that button.
                            session_button.findViewById<LinearLayout>(R.id.chatBtn).setOnClickListener {
                                val intent = Intent(this, ChatScreenActivity::class.java)
                                // The whole order is passed to the chat screen as JSON under
                                // ChatScreenActivity.ORDER.
                                intent.putExtra(ChatScreenActivity.ORDER, Gson().toJson(orderModel))
                                startActivity(intent)
                            }


                            pay_button.setOnClickListener {
                                model.changeStatus(orderId?.toInt(), "3")
                                    .observe(
                                        this, Observer<ResultContainer<ResultModel<List<OrderModel>>>> {
                                            if (it.isError) {
                                                onError(it.error)
                                            } else if (it.isSuccess) {
                                                // Type 3 selects the paid message and then a reload,
                                                // which moves the screen to the status 3 layout.
                                                onSuccessChangeStatus(it.data!!, 3)
                                            }
                                        })

                            }
                        }
                    }

                    when (orderModel.i_status) {
                        3 -> {
                            accountCL.visibility = View.VISIBLE
                            accountCL.soldeTV.text = orderModel.i_lessons_balance.toString() +" "+
                                    getString(R.string.session)



                            var remindedDays = resources.getString(R.string.day)
                            remindedDays = java.lang.String.format(remindedDays,orderModel.i_remaining_days.toString())

                            accountCL.daysTV.text = remindedDays
                            if (orderModel.i_remaining_days != 0) {
                                accountCL.daysTV.setTextColor(getColor(R.color.black))
                            } else {
                                accountCL.daysTV.setTextColor(getColor(R.color.red))
                            }

                            offer_button.visibility = View.GONE
                            pay_button.visibility = View.GONE
                            // At status 3 the session panel is shown. Users outside i_type 2 have
                            // acceptBtn hidden below, so only chat can be reached, even though an
                            // add-lessons listener is still attached.
                            session_button.visibility = View.VISIBLE

                            session_button.findViewById<LinearLayout>(R.id.chatBtn).setOnClickListener {
                                val intent = Intent(this, ChatScreenActivity::class.java)
                                intent.putExtra(ChatScreenActivity.ORDER, Gson().toJson(orderModel))
                                startActivity(intent)
                            }

                            session_button.findViewById<LinearLayout>(R.id.acceptBtn).setOnClickListener {
                                // The lambda runs when the dialog is confirmed. Its reply is
                                // reported as type 8, which shows no success toast but still
                                // triggers a reload when resultObject is present.
                                AddLessonDialog(this) {
                                    model.addLessons(orderId?.toInt())
                                        .observe(
                                            this, Observer<ResultContainer<ResultModel<List<OrderModel>>>> {
                                                if (it.isError) {
                                                    onError(it.error)
                                                } else if (it.isSuccess) {
                                                    onSuccessChangeStatus(it.data!!, 8)
                                                }
                                            })
                                }.show()
                            }

                            session_button.findViewById<LinearLayout>(R.id.acceptBtn).visibility =
                                View.GONE

                        }
                    }

                    when (orderModel.i_status) {
                        4 -> {
                            // For a finished order, rightBtn is made invisible and the account
                            // panel, filled in first, ends up GONE, as do all action buttons.
                            // After this reload the screen offers no further status change.
                            rightBtn.visibility = View.INVISIBLE
                            accountCL.visibility = View.VISIBLE
                            accountCL.soldeTV.text = orderModel.i_lessons_balance.toString() +" "+
                                    getString(R.string.session)



                            var remindedDays = resources.getString(R.string.day)
                            remindedDays = java.lang.String.format(remindedDays,orderModel.i_remaining_days.toString())

                            accountCL.daysTV.text =remindedDays
                            if (orderModel.i_remaining_days != 0) {
                                accountCL.daysTV.setTextColor(getColor(R.color.black))
                            } else {
                                accountCL.daysTV.setTextColor(getColor(R.color.red))
                            }

                            offer_button.visibility = View.GONE
                            pay_button.visibility = View.GONE
                            session_button.visibility = View.GONE


                            accountCL.visibility = View.GONE

                            session_button.findViewById<LinearLayout>(R.id.acceptBtn).visibility =
                                View.GONE
                            accountCL.visibility = View.GONE

                        }
                    }

                    when (orderModel.i_status) {
                        5 -> {
                            accountCL.visibility = View.VISIBLE
                            accountCL.soldeTV.text =
                                orderModel.i_lessons_balance.toString() +" "+
                                        getString(R.string.session)



                            var remindedDays = resources.getString(R.string.day)
                            remindedDays = java.lang.String.format(remindedDays,orderModel.i_remaining_days.toString())
                            accountCL.daysTV.text =remindedDays


                            if (orderModel.i_remaining_days != 0) {
                                accountCL.daysTV.setTextColor(getColor(R.color.black))
                            } else {
                                accountCL.daysTV.setTextColor(getColor(R.color.red))
                            }

                            offer_button.visibility = View.GONE
                            pay_button.visibility = View.GONE
                            // At status 5 the visibility of session_button is left as the layout
                            // or an earlier pass set it. Only its chat listener and the hiding of
                            // acceptBtn are updated, and the account panel ends up GONE.
                            session_button.findViewById<LinearLayout>(R.id.chatBtn).setOnClickListener {
                                val intent = Intent(this, ChatScreenActivity::class.java)
                                intent.putExtra(ChatScreenActivity.ORDER, Gson().toJson(orderModel))
                                startActivity(intent)
                            }
                            session_button.findViewById<LinearLayout>(R.id.acceptBtn).visibility =
                                View.GONE
                            accountCL.visibility = View.GONE
                        }
                    }

                } else {
                    when (orderModel.i_status) {
                        1 -> {
                            accountCL.visibility = View.VISIBLE
                            accountCL.soldeTV.text = orderModel.i_lessons_balance.toString() +" "+
                                    getString(R.string.session)

                            var remindedDays = resources.getString(R.string.day)
                            remindedDays = java.lang.String.format(remindedDays,orderModel.i_remaining_days.toString())

                            accountCL.daysTV.text = remindedDays
                            if (orderModel.i_remaining_days != 0) {
                                accountCL.daysTV.setTextColor(getColor(R.color.black))
                            } else {
                                accountCL.daysTV.setTextColor(getColor(R.color.red))
                            }

                            // Users with i_type 2 answer a new order here. Accepting requests
                            // status 2 and is reported with type 2, and the reload that follows
                            // moves the screen to the status 2 layout.
                            acceptBtn.setOnClickListener {
                                model.changeStatus(orderId?.toInt(), "2")
                                    .observe(
                                        this, Observer<ResultContainer<ResultModel<List<OrderModel>>>> {
                                            if (it.isError) {
                                                onError(it.error)
                                            } else if (it.isSuccess) {
                                                onSuccessChangeStatus(it.data!!, 2)
                                            }
                                        })

                            }

                            cancelBtn.setOnClickListener {
                                // Cancelling requests status 5, and the reply is reported with type 5.
                                model.changeStatus(orderId?.toInt(), "5")
                                    .observe(
                                        this, Observer<ResultContainer<ResultModel<List<OrderModel>>>> {
                                            if (it.isError) {
                                                onError(it.error)
                                            } else if (it.isSuccess) {
                                                onSuccessChangeStatus(it.data!!, 5)
                                            }
                                        })

                            }

                        }
                    }


                    when (orderModel.i_status) {
                        2 -> {
                            accountCL.visibility = View.VISIBLE
                            var balance = orderModel.i_lessons_balance.toString() +" "+
                                    getString(R.string.session)


                            accountCL.soldeTV.text = balance
                            var remindedDays = resources.getString(R.string.day)
                            remindedDays = java.lang.String.format(remindedDays,orderModel.i_remaining_days.toString())
                            accountCL.daysTV.text =remindedDays
                            if (orderModel.i_remaining_days != 0) {
                                accountCL.daysTV.setTextColor(getColor(R.color.black))
                            } else {
                                accountCL.daysTV.setTextColor(getColor(R.color.red))
                            }

                            offer_button.visibility = View.GONE
                            // At status 2 the pay button is hidden for i_type 2 users, even though
                            // the listener below is still attached. Paying is shown only to users
                            // of the other branch.
                            pay_button.visibility = View.GONE
                            session_button.visibility = View.GONE

                            session_button.findViewById<LinearLayout>(R.id.chatBtn).setOnClickListener {
                                val intent = Intent(this, ChatScreenActivity::class.java)
                                intent.putExtra(ChatScreenActivity.ORDER, Gson().toJson(orderModel))
                                startActivity(intent)
                            }


                            pay_button.setOnClickListener {
                                model.changeStatus(orderId?.toInt(), "3")
                                    .observe(
                                        this, Observer<ResultContainer<ResultModel<List<OrderModel>>>> {
                                            if (it.isError) {
                                                onError(it.error)
                                            } else if (it.isSuccess) {
                                                onSuccessChangeStatus(it.data!!, 3)
                                            }
                                        })

                            }
                        }
                    }

                    when (orderModel.i_status) {
                        3 -> {
                            accountCL.visibility = View.VISIBLE
                            accountCL.soldeTV.text = orderModel.i_lessons_balance.toString() +" "+
                                    getString(R.string.session)


                            var remindedDays = resources.getString(R.string.day)
                            remindedDays = java.lang.String.format(remindedDays,orderModel.i_remaining_days.toString())
                            accountCL.daysTV.text = remindedDays
                            if (orderModel.i_remaining_days != 0) {
                                accountCL.daysTV.setTextColor(getColor(R.color.black))
                            } else {
                                accountCL.daysTV.setTextColor(getColor(R.color.red))
                            }

                            offer_button.visibility = View.GONE
                            pay_button.visibility = View.GONE
                            // At status 3 this branch makes acceptBtn visible inside the session
                            // panel, so users with i_type 2 can open the add-lessons dialog.
                            session_button.visibility = View.VISIBLE

                            session_button.findViewById<LinearLayout>(R.id.chatBtn).setOnClickListener {
                                val intent = Intent(this, ChatScreenActivity::class.java)
                                intent.putExtra(ChatScreenActivity.ORDER, Gson().toJson(orderModel))
                                startActivity(intent)
                            }

                            session_button.findViewById<LinearLayout>(R.id.acceptBtn).setOnClickListener {
                                AddLessonDialog(this) {
                                    model.addLessons(orderId?.toInt())
                                        .observe(
                                            this, Observer<ResultContainer<ResultModel<List<OrderModel>>>> {
                                                if (it.isError) {
                                                    onError(it.error)
                                                } else if (it.isSuccess) {
                                                    onSuccessChangeStatus(it.data!!, 8)
                                                }
                                            })
                                }.show()
                            }

                            session_button.findViewById<LinearLayout>(R.id.acceptBtn).visibility =
                                View.VISIBLE

                        }
                    }

                    when (orderModel.i_status) {
                        4 -> {
                            // Same finished-order layout as in the other branch. The account panel
                            // and every action button end up hidden, and the top-bar finish action
                            // disappears.
                            rightBtn.visibility = View.INVISIBLE
                            accountCL.visibility = View.VISIBLE
                            accountCL.soldeTV.text = orderModel.i_lessons_balance.toString() +" "+
                                    getString(R.string.session)



                            var remindedDays = resources.getString(R.string.day)
                            remindedDays = java.lang.String.format(remindedDays,orderModel.i_remaining_days.toString())

                            accountCL.daysTV.text =remindedDays
                            if (orderModel.i_remaining_days != 0) {
                                accountCL.daysTV.setTextColor(getColor(R.color.black))
                            } else {
                                accountCL.daysTV.setTextColor(getColor(R.color.red))
                            }

                            offer_button.visibility = View.GONE
                            pay_button.visibility = View.GONE
                            session_button.visibility = View.GONE


                            accountCL.visibility = View.GONE

                            session_button.findViewById<LinearLayout>(R.id.acceptBtn).visibility =
                                View.GONE
                            accountCL.visibility = View.GONE

                        }
                    }


                    when (orderModel.i_status) {
                        5 -> {
                            // A cancelled order keeps the chat listener, hides the pay and accept
                            // controls, and ends with the account panel hidden.
                            accountCL.visibility = View.VISIBLE
                            accountCL.soldeTV.text =
                                orderModel.i_lessons_balance.toString() +" "+
                                        getString(R.string.session)


                            var remindedDays = resources.getString(R.string.day)
                            remindedDays = java.lang.String.format(remindedDays,orderModel.i_remaining_days.toString())
                            accountCL.daysTV.text = remindedDays

                            if (orderModel.i_remaining_days != 0) {
                                accountCL.daysTV.setTextColor(getColor(R.color.black))
                            } else {
                                accountCL.daysTV.setTextColor(getColor(R.color.red))
                            }

                            offer_button.visibility = View.GONE
                            pay_button.visibility = View.GONE
                            session_button.findViewById<LinearLayout>(R.id.chatBtn).setOnClickListener {
                                val intent = Intent(this, ChatScreenActivity::class.java)
                                intent.putExtra(ChatScreenActivity.ORDER, Gson().toJson(orderModel))
                                startActivity(intent)
                            }
                            session_button.findViewById<LinearLayout>(R.id.acceptBtn).visibility =
                                View.GONE
                            accountCL.visibility = View.GONE
                        }
                    }

                }


                // R.string.state holds an "xx" placeholder for the status label
                when (orderModel.i_status) {
                    // The status label is set for every user type. It replaces the "xx"
                    // placeholder with a status text: 1 new, 2 accepted, 3 paid, 4 finished. Any
                    // other status, 5 or an unexpected value, is shown as cancelled.
                    1 -> {
                        state.text = getString(R.string.state)
                            .replace("xx", getString(R.string.new_order))
                    }
                    2 -> {
                        state.text = getString(R.string.state)
                            .replace("xx", getString(R.string.accepted))
                    }
                    3 -> {
                        state.text = getString(R.string.state)
                            .replace("xx", getString(R.string.order_payed))
                    }
                    4 -> {
                        state.text = getString(R.string.state)
                            .replace("xx", getString(R.string.finished_order))
                    }
                    else -> {
                        state.text = getString(R.string.state)
                            .replace("xx", getString(R.string.canceled_order))
                    }
                }

                // Builds a LoginModel from the order's trainer fields so that the trainer detail
                // screen can be opened without another request. Fields the order does not carry
                // are filled with empty strings and zeros. Inside this lambda, the local model
                // shadows the view-model field.
                moreDetailsBtn.setOnClickListener {

                    // The trainer name fills two arguments. The price fields are converted through
                    // safe calls, so a null price stays null, while b_enabled and dt_modified_date
                    // must be non-null here because of the non-null assertions.
                    val model = LoginModel(
                        orderModel.fk_i_trainer_id,
                        orderModel.s_trainer_name,
                        orderModel.s_trainer_name,
                        "",
                        "",
                        0,
                        "",
                        0,
                        "",
                        "",
                        orderModel.d_trainer_vip_course_price?.toDouble(),
                        orderModel.d_trainer_normal_course_price?.toDouble(),
                        orderModel.i_status,
                        orderModel.i_course_type,
                        0,
                        orderModel.b_enabled!!,
                        orderModel.dt_created_date,
                        orderModel.dt_modified_date!!,
                        ""
                    )

                    var intent = Intent(this, TrainerDetailScreenActivity::class.java)
                    // The trainer is handed over as Gson JSON under
                    // TrainerDetailScreenActivity.TRAINER, in the same way orders are passed to
                    // the chat screen.
                    intent.putExtra(TrainerDetailScreenActivity.TRAINER, Gson().toJson(model))
                    startActivity(intent)

                }
            }
        }else{
            // Uses the same R.string.accept text that onError shows for an HTTP 500 reply.
            Toast.makeText(this, getString(R.string.accept) , Toast.LENGTH_SHORT).show()
        }




    }
}
