/*
 * Holds the drag-and-drop participant array, built when the singleton is first requested. The
 * constructor reads each "participant" element contributed to the named extension point, loads its
 * class attribute through the contributing bundle and instantiates it. DNDParticipantManager later
 * swaps the array through setParticipants.
 */
package com.solbera.composer.sse.viewer.dnd.internal;

import com.solbera.composer.sse.viewer.dnd.IDNDParticipant;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class DNDParticipantHandler {

    /**
     * Created by the first getInstance call; the null check is not synchronized.
     */
    private static DNDParticipantHandler INSTANCE = null;

    private IDNDParticipant[] participants;

    private static final String EXTENSION_POINT_NAME = "com.solbera.composer.sse.DNDParticipantContributions"; //$NON-NLS-1$

    public static DNDParticipantHandler getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DNDParticipantHandler();
        }
        return INSTANCE;
    }

    /**
     * A load or instantiation failure is rethrown as RuntimeException, so construction aborts,
     * INSTANCE stays null and the next getInstance reads the registry again.
     */
    protected DNDParticipantHandler() {
        List participantsList = new ArrayList();
        /**
         * Retrieve contributions to extension point
         */
        IExtensionRegistry registry = Platform.getExtensionRegistry();

        IExtensionPoint extensionPoint = registry
                .getExtensionPoint(EXTENSION_POINT_NAME);
        IExtension[] extensions = extensionPoint.getExtensions();
        for (int i = 0; i < extensions.length; i++) {
            IExtension extension = extensions[i];
            // Loading through the contributing bundle resolves class names against that plug-in's
            // classes rather than this one's.
            Bundle bundle = Platform.getBundle(extension
                    .getContributor().getName());
            IConfigurationElement[] elements = extension
                    .getConfigurationElements();
            for (int j = 0; j < elements.length; j++) {
                IConfigurationElement element = elements[j];
                String entryName = element.getName();
                // Configuration elements with any other name are ignored.
                if ("participant".equals(entryName)) {
                    String participant = element
                            .getAttribute("class");
                    try {
                        Class participantClass = bundle
                                .loadClass(participant);
                        // newInstance calls the no-argument constructor; if the class is not an
                        // IDNDParticipant, the cast throws ClassCastException, which is not caught
                        // here.
                        IDNDParticipant participantObject = (IDNDParticipant) participantClass
                                .newInstance();
                        participantsList.add(participantObject);
                    } catch (ClassNotFoundException e) {
                        throw new RuntimeException(e);
                    } catch (InstantiationException e) {
                        throw new RuntimeException(e);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        participants = (IDNDParticipant[])participantsList.toArray(new IDNDParticipant[participantsList.size()]);
    }

    /**
     * Returns the stored array itself; the manager copies it before building a new one.
     */
    public IDNDParticipant[] getParticipants() {
        return participants;
    }

    public void setParticipants(IDNDParticipant[] participants) {
        this.participants = participants;
    }

}
