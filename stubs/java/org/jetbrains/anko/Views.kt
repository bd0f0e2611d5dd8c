/* Stand-in for Anko commons (org.jetbrains.anko, not served): View.backgroundResource property. */
package org.jetbrains.anko

import android.view.View

/** Write-only: sets the background from a resource; a View cannot tell which resource it came from. */
var View.backgroundResource: Int
    get() = throw UnsupportedOperationException("backgroundResource has no getter")
    set(value) = setBackgroundResource(value)
