package com.talbemex.dis;

import com.talbemex.dms.R;
import com.talbemex.dms.resolver.ResolvedContent;
import com.talbemex.dms.resolver.Resolver;

/**
 * Passes resolver answers to the detector view: resolved content to its result listener, failures
 * to its error reporter. Either way the resolve is over, so the spinner is hidden.
 */
class ResolverListener implements Resolver.ResultListener {

    private final DMSDetectorView view;

    ResolverListener(DMSDetectorView view) {
        this.view = view;
    }

    @Override
    public void onResolved(ResolvedContent content) {
        endResolve();
        if (view.resultListener != null) {
            view.resultListener.onResolved(content);
        }
    }

    @Override
    public void onError(Resolver.ResolveError error, String message) {
        endResolve();
        DMSDetectorView.DISError disError;
        switch (error) {
            case No_Content:
                // Nothing to show for this payload.
                return;
            case Unsupported_Resolver:
                disError = DMSDetectorView.DISError.Unsupported_Resolver;
                break;
            case Invalid_Credentials:
                disError = DMSDetectorView.DISError.Invalid_Credentials;
                break;
            case Network_Error:
                disError = DMSDetectorView.DISError.Network_Error;
                break;
            default:
                disError = DMSDetectorView.DISError.Resolver_Service_Not_Available;
                break;
        }
        view.errorReporter.report(disError, R.string.error_dis_title_resolve, message);
    }

    private void endResolve() {
        if (view.spinner != null) {
            view.spinnerActive = false;
            view.postOverlayUpdate();
        }
    }
}
