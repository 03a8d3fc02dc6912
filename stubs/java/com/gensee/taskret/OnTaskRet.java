// Stand-in for the Gensee live SDK's OnTaskRet (not served): the result of a chat send.
package com.gensee.taskret;

public interface OnTaskRet {
    void onTaskRet(boolean ret, int id, String desc);
}
