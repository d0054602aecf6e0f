// Stand-in for the Firebase Authentication Kotlin extension on the (real) Firebase object.
package com.google.firebase.auth

import com.google.firebase.Firebase

val Firebase.auth: FirebaseAuth
    get() = FirebaseAuth.getInstance()
