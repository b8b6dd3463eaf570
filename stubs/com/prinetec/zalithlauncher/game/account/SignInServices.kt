// Stand-in for the online sign-in services, which are not rebuilt: the Microsoft sign-in chain
// (Microsoft account, Xbox Live, then the game's own services) and third-party authentication
// servers. It answers as those services do for what it cannot check: a Microsoft sign-in stops at
// the game-ownership check (the account is taken as not owning the game), an authentication server
// refuses the e-mail and password, and a token that it never issued (refresh, skin change) is
// refused as invalid. So every online login ends in the service's error.
package com.prinetec.zalithlauncher.game.account

import com.prinetec.zalithlauncher.game.account.auth_server.models.AuthResult

/** A refusal by a sign-in service, with the service's own message. */
class SignInRefusedException(val reason: Reason, message: String) : Exception(message) {
    enum class Reason { NOT_PURCHASED, INVALID_CREDENTIALS, INVALID_TOKEN }
}

private fun invalidToken(): Nothing =
    throw SignInRefusedException(SignInRefusedException.Reason.INVALID_TOKEN, "Invalid token.")

/** The Microsoft sign-in chain. */
object MicrosoftSignIn {
    /** Signs in and returns the game profile of the account. */
    suspend fun login(): AuthResult.AvailableProfiles =
        throw SignInRefusedException(SignInRefusedException.Reason.NOT_PURCHASED, "The account does not own the game.")

    /** Renews the session of [account]. */
    suspend fun refresh(account: Account): Unit = invalidToken()

    /** Changes the skin of [account] on the game's services. */
    suspend fun changeSkin(account: Account): Unit = invalidToken()
}

/** A third-party authentication server at a given address. */
object AuthServerSignIn {
    /** Signs in with [email] and [password]; the result lists the profiles that may be played. */
    suspend fun authenticate(serverUrl: String, email: String, password: String): AuthResult =
        throw SignInRefusedException(
            SignInRefusedException.Reason.INVALID_CREDENTIALS,
            "Invalid credentials. Invalid username or password."
        )

    /** Renews the session of [account] on [serverUrl]. */
    suspend fun refresh(serverUrl: String, account: Account): Unit = invalidToken()

    /** Changes the skin of [account] on [serverUrl]. */
    suspend fun changeSkin(serverUrl: String, account: Account): Unit = invalidToken()
}
