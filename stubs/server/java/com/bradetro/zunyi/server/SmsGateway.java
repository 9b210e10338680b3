// Stand-in for the app's backend server: the SMS gateway. It sends nothing; it records the last
// code sent to each phone, where a test can read it.
package com.bradetro.zunyi.server;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public final class SmsGateway {
    private static final Map<String, String> codes = new HashMap<>();
    private static final Random random = new Random();

    private SmsGateway() {
    }

    static synchronized String send(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        return code;
    }

    public static synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    static synchronized void clear() {
        codes.clear();
    }
}
