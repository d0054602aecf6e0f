/*
 * Manages Google Play Games sign-in for an activity and, once an account connects, opens the
 * saved-game pickers. onCreate builds the sign-in client with the games sign-in defaults plus the
 * Drive app-folder scope. Every onResume then tries a silent sign-in, while startSignInIntent
 * offers the interactive flow, whose result arrives in onActivityResult; both paths end in
 * onConnected or onDisconnected. mSignedInAccount is the shared state that tells onConnected
 * whether an account is new: only a new one gets a snapshots client and the pickers, while a
 * repeat only calls updateUi.
 */
package net.selvovex.relax.connecter.view

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.drive.Drive
import com.google.android.gms.games.Games
import com.google.android.gms.games.GamesClientStatusCodes
import com.google.android.gms.games.SnapshotsClient
import net.selvovex.relax.connecter.R
import net.selvovex.relax.connecter.snapshot.SnapshotCoordinator
import net.selvovex.relax.connecter.view.utils.RLogger
import org.koin.core.component.KoinComponent

open class BaseGameServicesActivity : BaseActivity(), KoinComponent {

    /**
     * Compared in onConnected to tell a new account from a repeat; onDisconnected leaves it
     * unchanged.
     */
    var mSignedInAccount: GoogleSignInAccount? = null

    // Client used to sign in with Google APIs

    private var mGoogleSignInClient: GoogleSignInClient? = null

    // Client variables
    private var mSnapshotsClient: SnapshotsClient? = null


    // Request codes we use when invoking an external activity
    private val RC_SIGN_IN = 9001
    private val RC_LIST_SAVED_GAMES = 9002
    private val RC_SELECT_SNAPSHOT = 9003
    private val RC_SAVE_SNAPSHOT = 9004
    private val RC_LOAD_SNAPSHOT = 9005
    /**
     * RC_SAVED_GAMES tags the picker opened by showSavedGamesUI, and RC_LIST_SAVED_GAMES tags the
     * one from showSnapshots.
     */
    private val RC_SAVED_GAMES = 9009

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Has to run before onResume, because signInSilently does nothing while the client is
        // still null.
        initGoogleApiClient()
    }

    // Opens the built-in saved games browser (adding and deleting allowed, at most 5 saves)
    private fun showSavedGamesUI() {

        // Precondition: a sign-in must already have completed, since with no last signed-in
        // account the !! throws.
        val account = GoogleSignIn.getLastSignedInAccount(this)!!

        Games.getSnapshotsClient(this, account)
            .getSelectSnapshotIntent("See My Saves", true, true, 5)
            .addOnSuccessListener { intent ->
                startActivityForResult(intent, RC_SAVED_GAMES)
            }
    }

    private fun initGoogleApiClient() {

        // Create the client used to sign in.
        mGoogleSignInClient = GoogleSignIn.getClient(this,
                GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .requestScopes(Drive.SCOPE_APPFOLDER)
                        .build())

    }

    fun startSignInIntent() {
        // The !! relies on onCreate having built the client; the result comes back through the
        // RC_SIGN_IN branch of onActivityResult.
        startActivityForResult(mGoogleSignInClient!!.signInIntent, RC_SIGN_IN)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so onConnected and its toast repeat each time the activity returns
        // to the foreground.
        signInSilently()
    }

    /*
    My sign-in flow (AUTO)
     */
    fun signInSilently() {
        // check to see if the user is already signed in

        mGoogleSignInClient?.silentSignIn()
            ?.addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    RLogger.v("signInSilently(): success")
                    onConnected(task.getResult()!!)
                } else {
                    RLogger.e("signInSilently(): failure", task.exception)
                    // A failed silent attempt only reports disconnection; it never starts the
                    // interactive sign-in flow.
                    onDisconnected()
                }
            }


    }

    private fun onConnected(googleSignInAccount: GoogleSignInAccount) {

        RLogger.v("onConnected(): connected to Google APIs")
        Toast.makeText(this, "onConnected(): connected to Google APIs", Toast.LENGTH_LONG).show()

        // The != check uses equals, so the first connection (with null stored) and any different
        // account take the first branch.
        if (mSignedInAccount != googleSignInAccount) {

            mSignedInAccount = googleSignInAccount

            // update the clients
            onAccountChanged(googleSignInAccount)

            // Opened once for a newly connected account, not again on every resume.
            showSavedGamesUI()
        } else {

            // update the UI
            updateUi()
        }

    }

    private fun onAccountChanged(googleSignInAccount: GoogleSignInAccount) {
        // Successfully signed in
        // Sign-in worked!
        mSnapshotsClient = Games.getSnapshotsClient(this, googleSignInAccount)

        RLogger.v("Sign-in successful! Loading game state from cloud.")

        // Show sign-out button on main menu
        showSignOutBar()

        // Uses mSnapshotsClient, so it must follow the assignment above; its picker result returns
        // with RC_LIST_SAVED_GAMES.
        showSnapshots("Load game",allowAdd = false,allowDelete = false)
    }

    private fun showSnapshots(title:String, allowAdd:Boolean, allowDelete:Boolean){
        // Show list of saved games.
        val task = SnapshotCoordinator
            .getInstance()
            .getSelectSnapshotIntent(
                mSnapshotsClient, title, allowAdd, allowDelete, 5
            )

        task.addOnCompleteListener { mTask ->
            if (mTask.isSuccessful) {
                startActivityForResult(
                    mTask.result, RC_LIST_SAVED_GAMES
                )
            } else {
                // A failed task carries its exception here, and handleException reports it in a
                // dialog.
                val e = mTask.exception!!
                handleException(e, "Snapshots error")
            }
        }


    }

    private fun handleException(e:Exception, details:String) {
        var status = 0
        if (e is ApiException) {
            status = e.getStatusCode()
        }

        // The parts are joined with no separators, so an exception that is not an ApiException
        // keeps status 0 and the text starts with Snapshots error0.
        val message = details+ status+ e.message

        AlertDialog.Builder(this)
            .setMessage(message)
            .setNeutralButton(R.string.ok, null)
            .show()

        // The dialog is shown for every error; only these three status codes also get a short
        // toast.
        if (status == GamesClientStatusCodes.SNAPSHOT_NOT_FOUND){
            RLogger.v("Error: Snapshot not found")
            Toast.makeText(baseContext, "Error: Snapshot not found", Toast.LENGTH_SHORT).show()
        }else if (status == GamesClientStatusCodes.SNAPSHOT_CONTENTS_UNAVAILABLE){
            RLogger.v("Error: Snapshot contents unavailable")
            Toast.makeText(baseContext, "Error: Snapshot contents unavailable", Toast.LENGTH_SHORT).show()
        }else if (status == GamesClientStatusCodes.SNAPSHOT_FOLDER_UNAVAILABLE){
            RLogger.v("Error: Snapshot folder unavailable")
            Toast.makeText(baseContext, "Error: Snapshot folder unavailable.", Toast.LENGTH_SHORT).show()
        }


    }

    private fun onDisconnected() {
        RLogger.v("onDisconnected()")
        Toast.makeText(this, "onDisconnected(): onDisconnected to Google APIs", Toast.LENGTH_LONG).show()
        // Dropping the client means a later onAccountChanged has to create a new one.
        mSnapshotsClient = null
        showSignInBar()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode == RC_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(intent)
            try {
                // Passing ApiException here makes a sign-in failure surface as that type, which
                // the catch below handles.
                val account = task.getResult(ApiException::class.java)
                onConnected(account)
            } catch (e: ApiException) {
                var message = e.message
                if (message == null || message.isEmpty()) {
                    // An empty or missing error message is replaced by the no_billing_error
                    // string.
                    message = getString(R.string.no_billing_error)
                }
                onDisconnected()
                AlertDialog.Builder(this).setMessage(message)
                    .setNeutralButton(android.R.string.ok, null).show()
            }
        }
        // Every request code, including both picker codes, is also passed on to the superclass.
        super.onActivityResult(requestCode, resultCode, intent)
    }

    private fun showSignInBar() {}

    private fun showSignOutBar() {}

    private fun updateUi() {}
}
