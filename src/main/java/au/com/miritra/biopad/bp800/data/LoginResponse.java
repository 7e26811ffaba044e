package au.com.miritra.biopad.bp800.data;

/**
 * Reply of Authenticate. A tokenID of "-1" means the login was refused; code and error then say
 * why.
 */
public class LoginResponse {

    private String tokenID;
    private String code;
    private String error;

    public String getTokenID() {
        return tokenID;
    }

    public void setTokenID(String tokenID) {
        this.tokenID = tokenID;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

}
