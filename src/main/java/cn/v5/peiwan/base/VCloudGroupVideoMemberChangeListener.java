/*
 * Passes group video membership additions to VCloudHelper.addSpeakerId. Actors supply the uid and
 * id from MemberInfo, and watchers supply the user and inner id from DuduGroupContact, so both
 * kinds are registered the same way. Removals of either kind are only logged and nothing is passed
 * to VCloudHelper.
 */
package cn.v5.peiwan.base;

import android.util.Log;

import me.torrenor.mobilecg.database.entity.DuduGroupContact;
import me.torrenor.mobilecg.listener.GroupVideoMemberChangeListener;
import me.torrenor.mobilecg.model.MemberInfo;

class VCloudGroupVideoMemberChangeListener implements GroupVideoMemberChangeListener{


    @Override
    public void removeOneActor(MemberInfo memberInfo) {
        Log.d("Peiwan", "GroupVideoMemberChangeListener -> removeOneActor " + memberInfo);
    }

    @Override
    public void addOneActor(MemberInfo memberInfo) {
        Log.d("Peiwan", "GroupVideoMemberChangeListener -> addOneActor " + memberInfo);
        VCloudHelper.getInstance().addSpeakerId(memberInfo.getUid(), memberInfo.getId());
    }

    @Override
    public void addOneWatcher(DuduGroupContact duduGroupContact) {
        Log.d("Peiwan", "GroupVideoMemberChangeListener -> addOneWatcher " + duduGroupContact);
        // Watchers are registered with addSpeakerId exactly as actors are, using the contact's
        // user as the first id and its inner id as the second.
        VCloudHelper.getInstance().addSpeakerId(duduGroupContact.getUser(), duduGroupContact .getInnerId());
    }

    @Override
    public void removeOneWatcher(DuduGroupContact duduGroupContact) {
        Log.d("Peiwan", "GroupVideoMemberChangeListener -> removeOneWatcher " + duduGroupContact);
    }
}
