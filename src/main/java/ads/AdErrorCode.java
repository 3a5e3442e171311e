package ads;

import androidx.annotation.RecentlyNonNull;

/** Represents an error code used when an ad request fails. */
public enum AdErrorCode {
    /** The ad failed to load because ad request was not valid. */
    @RecentlyNonNull
    INVALID_REQUEST("Invalid Ad request."),

    /**
     * The ad request was successful, but no ad was returned due to lack of ad
     * inventory.
     */
    @RecentlyNonNull
    NO_FILL("Ad request successful, but no ad returned due to lack of ad inventory."),

    /** A network error occurred. */
    @RecentlyNonNull
    NETWORK_ERROR("A network error occurred."),

    /** There was an internal error. */
    @RecentlyNonNull
    INTERNAL_ERROR("There was an internal error.");

    /** The message to describe the {@link AdErrorCode} constant. */
    private final String message;

    /**
     * Initializes a new instance of {@link AdErrorCode}.
     *
     * @param message the message to describe the {@link AdErrorCode} constant.
     */
    AdErrorCode(String message) {
        this.message = message;
    }

    /**
     * Returns the readable message instead of the constant name, so logs and string concatenation
     * show the description.
     */
    @Override
    @RecentlyNonNull
    public String toString() {
        return message;
    }

}
