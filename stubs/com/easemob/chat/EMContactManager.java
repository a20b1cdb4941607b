/* Stand-in for the Easemob chat SDK's EMContactManager: each user's blacklist in the in-memory
 * chat stand-in. EMChatManager.sendMessage does not deliver a message from a blocked user. */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMContactManager {
    private static final EMContactManager INSTANCE = new EMContactManager();

    /** owner -> (blocked user -> blocked both ways) */
    private final Map<String, LinkedHashMap<String, Boolean>> blackLists =
            new HashMap<String, LinkedHashMap<String, Boolean>>();

    private EMContactManager() {
    }

    public static EMContactManager getInstance() {
        return INSTANCE;
    }

    /**
     * Puts a user on the current user's blacklist: messages from that user are no longer delivered.
     *
     * @param both true to also stop delivering the current user's messages to that user
     * @throws EaseMobException when no user is logged in
     */
    public synchronized void addUserToBlackList(String username, boolean both) throws EaseMobException {
        String owner = requireUser();
        LinkedHashMap<String, Boolean> list = blackLists.get(owner);
        if (list == null) {
            list = new LinkedHashMap<String, Boolean>();
            blackLists.put(owner, list);
        }
        list.put(username, both);
    }

    /**
     * @throws EaseMobException when no user is logged in
     */
    public synchronized void deleteUserFromBlackList(String username) throws EaseMobException {
        LinkedHashMap<String, Boolean> list = blackLists.get(requireUser());
        if (list != null) {
            list.remove(username);
        }
    }

    /**
     * @return a copy of the current user's blacklist, in the order added (empty when logged out)
     */
    public synchronized List<String> getBlackListUsernames() {
        LinkedHashMap<String, Boolean> list = blackLists.get(EMChatManager.getInstance().currentUser());
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list.keySet());
    }

    /**
     * @return whether a message from sender to receiver is held back by either one's blacklist
     */
    synchronized boolean isBlocked(String sender, String receiver) {
        LinkedHashMap<String, Boolean> receiverList = blackLists.get(receiver);
        if (receiverList != null && receiverList.containsKey(sender)) {
            return true;
        }
        LinkedHashMap<String, Boolean> senderList = blackLists.get(sender);
        return senderList != null && Boolean.TRUE.equals(senderList.get(receiver));
    }

    private String requireUser() throws EaseMobException {
        String user = EMChatManager.getInstance().currentUser();
        if (user == null) {
            throw new EaseMobException("not logged in");
        }
        return user;
    }
}
