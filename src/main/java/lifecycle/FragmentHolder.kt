package lifecycle

/** The owner of a fragment's request-manager node (app.deviceid.IdProvider mode 12). */
class FragmentHolder
