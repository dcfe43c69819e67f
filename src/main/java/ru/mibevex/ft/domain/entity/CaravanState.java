/*
 * Immutable result of a caravan query: a result code, request id, times, the current departure, a
 * remaining count, a launch flag, the active caravan's details and the routes on offer. Each Route
 * keeps a destination, a reputation value and an ordered, unmodifiable list of map nodes, and
 * builds display text from its first node, last node or full path.
 */
package ru.mibevex.ft.domain.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CaravanState {

  public static final class Node {
    public final int mapId; public final String name;
    public Node(int mapId,String name){this.mapId=mapId;this.name=name;}
  }

  public static final class Route {
    public final int destination,reputation; public final List<Node> nodes;
    public Route(int destination,int reputation,List<Node> nodes){
      this.destination=destination;this.reputation=reputation;
      this.nodes=Collections.unmodifiableList(new ArrayList<Node>(nodes));
    }
    /**
     * The first node names the departure; the result is an empty string when the route has no
     * nodes.
     */
    public String departureName(){return nodes.isEmpty()?"":nodes.get(0).name;}
    /**
     * The last node names the destination; the result is an empty string when the route has no
     * nodes.
     */
    public String destinationName(){return nodes.isEmpty()?"":nodes.get(nodes.size()-1).name;}
    public String path(){
      StringBuilder out=new StringBuilder();
      // An arrow goes in only once the builder is non-empty: nodes A, B, C give "A → B → C", but a
      // first node with an empty name gets no arrow after it.
      for(Node node:nodes){if(out.length()>0)out.append(" → ");out.append(node.name);}
      return out.toString();
    }
  }

  public final int result;
  public final String requestId;
  public final long serverTime,cooldownUntil;
  public final int departure,remaining;
  public final boolean canLaunch;
  public final String activeId;
  public final long startsAt;
  public final int activeDestination,activeDeparture;
  public final List<Route> routes;

  public CaravanState(int result,String requestId,long serverTime,int departure,int remaining,
      boolean canLaunch,String activeId,long startsAt,int activeDestination,int activeDeparture,
      long cooldownUntil,List<Route> routes){
    this.result=result;this.requestId=requestId;this.serverTime=serverTime;
    this.departure=departure;this.remaining=remaining;this.canLaunch=canLaunch;
    this.activeId=activeId;this.startsAt=startsAt;this.activeDestination=activeDestination;
    this.activeDeparture=activeDeparture;this.cooldownUntil=cooldownUntil;
    // Routes are copied, so later changes to the caller's list do not show here.
    this.routes=Collections.unmodifiableList(new ArrayList<Route>(routes));
  }
}
