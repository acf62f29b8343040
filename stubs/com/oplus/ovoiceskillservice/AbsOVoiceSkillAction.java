// Stand-in for the vendor voice-assistant skill SDK (com.oplus.ovoiceskillservice): the base of a skill
// action. The assistant (here KeyFilter.startSession) injects the context and opens a session.
package com.oplus.ovoiceskillservice;

public abstract class AbsOVoiceSkillAction {
    public void onSessionCreated(KeyFilter session) {
    }

    public void onActionExecution(KeyFilter session, String s) {
    }

    public void onValueChanged(KeyFilter session, String s) {
    }

    public void onCancel(KeyFilter session) {
    }
}
