/* Stand-in for the partner (Youxuepai) sign-in SDK's result. */
package youxuepai.login.sdk.api;

public class YxpLoginResult {

    private final String phone;

    public YxpLoginResult(String phone) {
        this.phone = phone;
    }

    /** Phone number of the signed-in user, or null. */
    public String getPhone() {
        return phone;
    }
}
