/*
 * Implements LicensePolicy with no check at all: every request is answered with LICENSED, so any
 * caller using it always proceeds.
 */
package jp.co.telrotia.android.appmdl;

/**
* Non-strict policy.
*/
public final class AlwaysLicensedPolicy implements LicensePolicy {

    /**
     * {@inheritDoc}
     * Always return LICENSED
     */
    @Override
    public final Policy.LicenseResponse getLicenseResponse() {
        return Policy.LicenseResponse.LICENSED;
    }
}
