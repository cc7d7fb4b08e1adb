package com.dormelio.groupware.whiteboard.dataModel.flavors;

import com.dormelio.groupware.whiteboard.WhiteboardContext;
import com.dormelio.groupware.whiteboard.dataModel.ObjectUID;
import com.dormelio.groupware.whiteboard.dataModel.WBNode;

import java.awt.datatransfer.DataFlavor;
import java.io.Serializable;
import java.util.ArrayList;

//---------------------------------------------------------------------------//
//------------------------- class InternalNodeListFlavor --------------------//
//---------------------------------------------------------------------------//
/**
 * A custom flavor used to transfer objects within a single whiteboard client.
 */
public class InternalNodeListFlavor extends DataFlavor implements Serializable {
    static final long serialVersionUID = 100;

    /**
     * Encoded layout: three header slots (source address, conference UID, context hash), then one
     * node UID per slot. FIRST_UID must equal the header count, because the constructor and
     * translateUids both size their arrays from it.
     */
    public static final int JINX_ADDRESS_INDEX = 0;
    public static final int SESSION_INDEX = 1;
    public static final int HASH_INDEX = 2;
    public static final int FIRST_UID = 3;

    /**
     * Stays null for a flavor built with the no-argument constructor. isSameSession and
     * translateUids expect an array that holds at least the three header slots.
     */
    private long[] nodeUIDs = null;

    //-----------------------------------------------------------------------//
    //-------------------------- InternalNodeListFlavor constructor ---------//
    //-----------------------------------------------------------------------//
    /**
     * Create an empty data model node list flavor.
     */
    public InternalNodeListFlavor() {
        super(InternalNodeListFlavor.class, "Internal Tree Nodes");
    }

    //-----------------------------------------------------------------------//
    //-------------------------- InternalNodeListFlavor constructor ---------//
    //-----------------------------------------------------------------------//
    /**
     * Constructs a custom data flavor containing the unique IDs of all the given
     * whiteboard data model nodes.
     *
     * @param nodes    The list of nodes that are to be made available for data copy.
     * @param context  The whiteboard context in which the nodes live.
     */
    public InternalNodeListFlavor(ArrayList<WBNode> nodes, WhiteboardContext context)
    throws ClassNotFoundException {
        this();

        // The array holds the node count plus three header slots. For example, two nodes give
        // length 5, with their UIDs at 3 and 4. An empty list gives a header-only array.
        nodeUIDs = new long[nodes.size() + FIRST_UID];
        // When this flavor is sent off to another JVM, the clientID needs to get
        // translated via the IDProcessor.
        nodeUIDs[JINX_ADDRESS_INDEX] = context.getIDProcessor().getMyAddress().shortValue();
        // These are used to make sure that we only allow paste under the same
        // conference/invocation
        nodeUIDs[SESSION_INDEX] = context.getConferenceUID();
        // The int hash widens to long here. It identifies the context instance only within this
        // JVM.
        nodeUIDs[HASH_INDEX] = context.hashCode();

        for (int i = FIRST_UID; i < nodeUIDs.length; i++) {
            // Node order is kept, so slot i holds the UID of list entry i - FIRST_UID.
            nodeUIDs[i] = nodes.get(i - FIRST_UID).getObjectID();
        }
    }

    //-----------------------------------------------------------------------//
    //-------------------------- getEncodedData -----------------------------//
    //-----------------------------------------------------------------------//
    /**
     * Return the encoded data: the source address, the session UID and the
     * context hash, followed by the node UIDs.
     *
     * @return the encoded long array, or <code>null</code> if this flavor was
     *      created empty.
     */
    public long[] getEncodedData() {
        return nodeUIDs;
    }

    //-----------------------------------------------------------------------//
    //-------------------------- isSameSession ------------------------------//
    //-----------------------------------------------------------------------//
    /**
     * Check the UIDs contained in this (source flavor) against the UID values for
     * this context of the app (client).
     *
     * @param internalNode  The custom transfer data
     * @param ourContext    The client specific whiteboard context
     *
     * @return <code>true</code> if the data was originally from this session of
     *     this instantiated client.
     */
    public static boolean isSameSession(InternalNodeListFlavor internalNode,
    WhiteboardContext ourContext) {
        // First we check to see if the session UID matches
        if (ourContext.getConferenceUID() != internalNode.nodeUIDs[SESSION_INDEX]) {
            return false;
        }

        // Last we check for an instance hashCode.
        int ourHash = ourContext.hashCode();

        // Both the conference UID and the context instance hash must match. The int hash is
        // widened to long before it is compared with the stored slot.
        return (ourHash == internalNode.nodeUIDs[HASH_INDEX]);
    }

    //-----------------------------------------------------------------------//
    //-------------------------- translateUids ------------------------------//
    //-----------------------------------------------------------------------//
    /**
     * Translate the internal encoded UIDs contained within this flavor
     *  (sent from a different machine) into local machine UIDs.
     *
     * @param encodedData  The custom transfer data
     * @param context    The client specific whiteboard context
     *
     * @return A long array of the decoded (using local clientIDs) UIDs.
     */
    public static long[] translateUids(final long[] encodedData,
    WhiteboardContext context) {
        // The result drops the three header slots, so two node UIDs in a length-5 array give a
        // length-2 result.
        long[] localizedUids = new long[encodedData.length - FIRST_UID];
        short clientId;
        int sequenceNumber;
        short localClientId;

        // The address was stored from a short, so narrowing it back recovers the value.
        short sourceAddress = (short)encodedData[JINX_ADDRESS_INDEX];

        for (int i = FIRST_UID; i < encodedData.length; i++) {
            clientId = ObjectUID.decodeClientId(encodedData[i]);
            sequenceNumber = ObjectUID.decodeSequence(encodedData[i]);

            try {
                localClientId = context.getIDProcessor().conferenceToLocal(
                    clientId, sourceAddress);
            } catch(Exception ex) {
                // If translation throws, the client id is kept as sent, and the UID is rebuilt
                // unchanged.
                localClientId = clientId;
            }
            localizedUids[i - FIRST_UID] = ObjectUID.encodeUID(localClientId,
                sequenceNumber);
        }

        return localizedUids;
    }
}
