// Stand-in for the Tencent QQ open SDK's error report (com.tencent.tauth.UiError). The stand-in
// never fails, so it is never built; callers only name the type.
package com.tencent.tauth;

/**
 * Unlike the SDK's UiError, this one has no errorCode, errorMessage or errorDetail fields.
 */
public class UiError {
}
