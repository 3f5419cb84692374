package app.dialog2;

import kotlin.jvm.internal.Intrinsics;

/**
 * Immutable value pairing a tutorial message with a drawable resource id. It compares and hashes
 * on both fields, so two pages with the same text and image are equal.
 */
public final class TutorialPageResource {
    public final String message;
    public final int imageId;

    public TutorialPageResource(String msg, int imageId) {
        this.message = msg;
        this.imageId = imageId;
    }

    public final int getImageId() {
        return this.imageId;
    }

    public final String getMessage() {
        return this.message;
    }

    @Override
    public String toString() {
        return "TutorialPageResource(msg=" + this.message + ", ImageId=" + this.imageId + ")";
    }

    @Override
    public int hashCode() {
        // message.hashCode requires a non-null message. The result is message's hash times 31 plus
        // imageId; a hash of 10 with imageId 3 gives 313.
        int result = this.message.hashCode();
        result = result * 31 + this.imageId;
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof TutorialPageResource)) {
            return false;
        } else {
            TutorialPageResource resource = (TutorialPageResource)other;
            // Intrinsics.areEqual accepts null on either side, so equals, unlike hashCode, does
            // not fail on a null message.
            if (!Intrinsics.areEqual(this.message, resource.message)) {
                return false;
            } else {
                return this.imageId == resource.imageId;
            }
        }
    }
}
