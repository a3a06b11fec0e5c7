/*
 * Adds and removes drag-and-drop participants by replacing the array held by the
 * DNDParticipantHandler singleton with a copy one element longer or shorter, never editing that
 * array in place.
 */
package com.solbera.composer.sse.viewer.dnd;

import com.solbera.composer.sse.viewer.dnd.internal.DNDParticipantHandler;

public class DNDParticipantManager {

    private static DNDParticipantManager INSTANCE = null;

    /**
     * Lazily created singleton; the null check is not synchronized.
     */
    public static DNDParticipantManager getInstance() {
        if ( INSTANCE == null ) {
            INSTANCE = new DNDParticipantManager();
        }
        return INSTANCE;
    }

    /**
     * Appends to the end of the current array; nothing checks for duplicates or null.
     */
    public void addParticipant(IDNDParticipant participant) {
        IDNDParticipant[] participants = DNDParticipantHandler.getInstance().getParticipants();
        IDNDParticipant[] newParticipants = new IDNDParticipant[participants.length + 1];
        System.arraycopy(participants, 0, newParticipants, 0, participants.length);
        newParticipants[newParticipants.length - 1] = participant;
        DNDParticipantHandler.getInstance().setParticipants(newParticipants);
    }

    /**
     * Matches by reference, removes only the first match, and leaves the array untouched when the
     * participant is absent. Example: [a, b, c] minus b finds index 1, copies [a], then copies c
     * into slot 1, giving [a, c].
     */
    public void removeParticipant(IDNDParticipant participant) {
        IDNDParticipant[] participants = DNDParticipantHandler.getInstance().getParticipants();
        if (participants.length == 0) {
            return;
        }
        int i;
        int index = -1;
        for (i = 0; i < participants.length; i++) {
            if (participant == participants[i]) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return;
        }
        if (participants.length == 1) {
            DNDParticipantHandler.getInstance().setParticipants(new IDNDParticipant[0]);
            return;
        }
        IDNDParticipant[] newParticipants = new IDNDParticipant[participants.length - 1];
        System.arraycopy(participants, 0, newParticipants, 0, index);
        System.arraycopy(participants, index + 1, newParticipants, index, participants.length - index - 1);
        DNDParticipantHandler.getInstance().setParticipants(newParticipants);
    }

}
