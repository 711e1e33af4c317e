package event

/** Posted on the EventBus when the stored user changed (login, payment, reward); screens reload. */
class AppEvent
