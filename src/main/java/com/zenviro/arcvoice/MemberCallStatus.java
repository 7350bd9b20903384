/*
 * Pairs a member id with that member's current call state; both fields are final.
 */
package com.zenviro.arcvoice;

public class MemberCallStatus {
    public final String memberId;
    public final UserState state;

    public MemberCallStatus(String memberId, UserState state) {
        this.memberId = memberId;
        this.state = state;
    }
}
