package app.editor;

import java.util.Map;

/**
 * Challenge authorization data base class.
 * Handles the challenge string and several other parts.
 */
public abstract class AuthChallenge extends Challenge {
    /**
     * The map that will contain the parameter name/value pairs
     */
    private final Map<String, String> params;

    /**
     * Constructor
     *
     * @param challenge The challenge string to be parsed
     * @throws ChallengeException if an invalid challenge
     */
    public AuthChallenge(final String challenge) throws ChallengeException {
        super(challenge);

        // Check if challenge of the right type
        if (!ChallengeParser.parseScheme(challenge).equalsIgnoreCase(getScheme())) {
            // The challenge's scheme must match getScheme, ignoring case.
            throw new ChallengeException("Invalid " + getScheme() + " challenge: " + challenge);
        }

        // Extract parameters
        this.params = ChallengeParser.parseParameters(challenge);
    }

    protected final Map<String, String> getParams() {
        return this.params;
    }

    /**
     * Returns the value of the realm parameter.
     *
     * @return The realm associated with this challenge
     */
    @Override
    public final String getRealm() {
        String name = "realm";
        // Parameter names are stored lower-case, so lookups lower-case the key too; getRealm
        // returns null when there is no realm.
        Preconditions.checkNotNull(name);
        return params.get(name.toLowerCase());
    }

    @Override
    public final String getRealmName() {
        return getRealm();
    }
}
