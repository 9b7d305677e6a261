/*
 * Restores the signed-in user from shared preferences. isLoggedIn parses the JSON stored under the
 * LoginModelAuth class's simple name into login.user. A missing value, an empty value or a parse
 * error returns false.
 */
package com.tallevio.trainersstation.util

import com.google.gson.Gson
import com.tallevio.trainersstation.model.LoginModelAuth

class LoginClass {
    companion object {

        fun isLoggedIn(): Boolean {
            try {
                val loginrsp: String? = SharedPreferencesManager.getFromSharedPreferences(LoginModelAuth::class.simpleName!!)
                if (loginrsp != null && loginrsp != "") {
                    login.user = Gson().fromJson(loginrsp, LoginModelAuth::class.java)
                    return true
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return false
        }
    }

   /**
    * Stays unchanged when isLoggedIn returns false.
    */
   object login {
        var  user : LoginModelAuth?= null
    }
}
