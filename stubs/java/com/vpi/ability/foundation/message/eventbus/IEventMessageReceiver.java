// Stand-in for the vpi foundation event bus (not served): the receiver side.
package com.vpi.ability.foundation.message.eventbus;

public interface IEventMessageReceiver {
    void onEventMessageReceive(EventMessage eventMessage);
}
