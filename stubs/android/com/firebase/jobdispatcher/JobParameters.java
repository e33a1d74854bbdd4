// Stand-in for the Firebase JobDispatcher class of this name, which is not served by Maven Central.
package com.firebase.jobdispatcher;

/** The parameters of a scheduled job; the app reads none. */
public class JobParameters {
}
