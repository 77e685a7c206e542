/* STAND-IN for the Facebook Android SDK 3 (see Session): the answer of a Request. */
package com.facebook;

public class Response {
}
