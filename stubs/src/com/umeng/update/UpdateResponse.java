// Stand-in for the Umeng update SDK's UpdateResponse: the answer of an update check, which never offers a version here.
package com.umeng.update;

public class UpdateResponse {
}
