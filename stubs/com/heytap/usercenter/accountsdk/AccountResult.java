package com.heytap.usercenter.accountsdk;

// Stand-in for the account SDK's account query result: the account name (and its old name), the
// bind state and the result code and message.
public class AccountResult {
    private boolean needBind;
    private boolean nameModified;
    private boolean canJump2Bind;
    private String accountName;
    private String oldUserName;
    private int resultCode;
    private String resultMsg;

    public void setNeedBind(boolean needBind) {
        this.needBind = needBind;
    }

    public void setNameModified(boolean nameModified) {
        this.nameModified = nameModified;
    }

    public void setCanJump2Bind(boolean canJump2Bind) {
        this.canJump2Bind = canJump2Bind;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setOldUserName(String oldUserName) {
        this.oldUserName = oldUserName;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }
}
