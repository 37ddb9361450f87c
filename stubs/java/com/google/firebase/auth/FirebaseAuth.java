// Stand-in for com.google.firebase.auth.FirebaseAuth (firebase-auth), which the registry does not
// serve. Not a rebuild of it: the app only declares a field of this type and never calls it.
package com.google.firebase.auth;

/**
 * Empty: only used as a field type.
 */
public class FirebaseAuth {
}
