// Stand-in for Firebase's FirebaseUser: the signed-in account, with a uid that stays the same for the
// same provider and account name, that name as display name and e-mail, and the provider's id.
package com.google.firebase.auth;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class FirebaseUser {
    private final String uid;
    private final String accountName;
    private final UserInfo provider;

    FirebaseUser(final String providerId, String accountName) {
        this.uid = UUID.nameUUIDFromBytes((providerId + "/" + accountName).getBytes(StandardCharsets.UTF_8)).toString();
        this.accountName = accountName;
        this.provider = new UserInfo() {
            @Override
            public String getProviderId() {
                return providerId;
            }
        };
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return accountName;
    }

    public String getEmail() {
        return accountName;
    }

    public List<? extends UserInfo> getProviderData() {
        return Collections.singletonList(provider);
    }
}
