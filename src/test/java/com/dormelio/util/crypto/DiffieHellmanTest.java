package com.dormelio.util.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Two sides that swap challenges derive the same path keys, as DiffieHellman.main shows.
 */
public class DiffieHellmanTest
{
    @Test
    public void bothSidesDeriveTheSameKey()
    {
        DiffieHellman client = new DiffieHellman();
        DiffieHellman server = new DiffieHellman();

        assertEquals(DiffieHellman.getChallengeLength(), client.getChallenge().length());
        client.setResponse(server.getChallenge());
        server.setResponse(client.getChallenge());

        String key = client.getKeyString("test string");
        assertTrue(server.checkKeyString(key, "test string"));
        assertTrue(server.checkKey(client.getKey("test string"), "test string"));
        assertFalse(server.checkKeyString(key, "other path"));

        // a third party with its own exponent does not get the key
        DiffieHellman eve = new DiffieHellman();
        eve.setResponse(client.getChallenge());
        assertFalse(eve.checkKeyString(key, "test string"));
    }
}
