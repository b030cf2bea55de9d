/*
 * Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), which cannot be reached
 * here; this is not Google's code. A query over the documents of one collection (or of every
 * collection with one id): filters, orderings (a document lacking an ordered field is left out;
 * ties go by document path), cursors and a limit from the start or the end. Each method returns a
 * new query.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Runs every query directly against the instance's in-memory document map on each read, so get and
 * listeners return documents from that map rather than from a server or a local cache.
 */
public class Query {

    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    final FirebaseFirestore firestore;
    /** The collection path, or null for a collection group. */
    private final String collectionPath;
    /** The collection id of a collection group. */
    private final String collectionId;

    private List<Filter> filters = Collections.emptyList();
    private List<Order> orders = Collections.emptyList();
    private long limit;
    private boolean fromEnd;
    private Bound start;
    private Bound end;

    Query(FirebaseFirestore firestore, String collectionPath, String collectionId) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.collectionId = collectionId;
    }

    private Query copy() {
        Query query = new Query(firestore, collectionPath, collectionId);
        query.filters = filters;
        query.orders = orders;
        query.limit = limit;
        query.fromEnd = fromEnd;
        query.start = start;
        query.end = end;
        return query;
    }

    // ---- filters

    private Query where(FieldPath field, String op, Object value) {
        if (value instanceof FieldValue) {
            throw new IllegalArgumentException("Invalid query. You can't use FieldValue sentinels in a filter");
        }
        if ((op.equals("in") || op.equals("not-in") || op.equals("array-contains-any"))
                && (!(value instanceof List) || ((List<?>) value).isEmpty())) {
            throw new IllegalArgumentException("Invalid Query. A non-empty array is required for '" + op + "' filters.");
        }
        Query query = copy();
        List<Filter> more = new ArrayList<>(filters);
        more.add(new Filter(field, op, Values.normalize(value)));
        query.filters = more;
        return query;
    }

    public Query whereEqualTo(String field, Object value) {
        return where(FieldPath.fromDotted(field), "==", value);
    }

    public Query whereEqualTo(FieldPath fieldPath, Object value) {
        return where(fieldPath, "==", value);
    }

    public Query whereNotEqualTo(String field, Object value) {
        return where(FieldPath.fromDotted(field), "!=", value);
    }

    public Query whereNotEqualTo(FieldPath fieldPath, Object value) {
        return where(fieldPath, "!=", value);
    }

    public Query whereLessThan(String field, Object value) {
        return where(FieldPath.fromDotted(field), "<", value);
    }

    public Query whereLessThan(FieldPath fieldPath, Object value) {
        return where(fieldPath, "<", value);
    }

    public Query whereLessThanOrEqualTo(String field, Object value) {
        return where(FieldPath.fromDotted(field), "<=", value);
    }

    public Query whereLessThanOrEqualTo(FieldPath fieldPath, Object value) {
        return where(fieldPath, "<=", value);
    }

    public Query whereGreaterThan(String field, Object value) {
        return where(FieldPath.fromDotted(field), ">", value);
    }

    public Query whereGreaterThan(FieldPath fieldPath, Object value) {
        return where(fieldPath, ">", value);
    }

    public Query whereGreaterThanOrEqualTo(String field, Object value) {
        return where(FieldPath.fromDotted(field), ">=", value);
    }

    public Query whereGreaterThanOrEqualTo(FieldPath fieldPath, Object value) {
        return where(fieldPath, ">=", value);
    }

    public Query whereArrayContains(String field, Object value) {
        return where(FieldPath.fromDotted(field), "array-contains", value);
    }

    public Query whereArrayContains(FieldPath fieldPath, Object value) {
        return where(fieldPath, "array-contains", value);
    }

    public Query whereArrayContainsAny(String field, List<? extends Object> values) {
        return where(FieldPath.fromDotted(field), "array-contains-any", values);
    }

    public Query whereArrayContainsAny(FieldPath fieldPath, List<? extends Object> values) {
        return where(fieldPath, "array-contains-any", values);
    }

    public Query whereIn(String field, List<? extends Object> values) {
        return where(FieldPath.fromDotted(field), "in", values);
    }

    public Query whereIn(FieldPath fieldPath, List<? extends Object> values) {
        return where(fieldPath, "in", values);
    }

    public Query whereNotIn(String field, List<? extends Object> values) {
        return where(FieldPath.fromDotted(field), "not-in", values);
    }

    public Query whereNotIn(FieldPath fieldPath, List<? extends Object> values) {
        return where(fieldPath, "not-in", values);
    }

    // ---- order and limit

    public Query orderBy(String field) {
        return orderBy(FieldPath.fromDotted(field), Direction.ASCENDING);
    }

    public Query orderBy(FieldPath fieldPath) {
        return orderBy(fieldPath, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        return orderBy(FieldPath.fromDotted(field), direction);
    }

    public Query orderBy(FieldPath fieldPath, Direction direction) {
        if (start != null || end != null) {
            throw new IllegalArgumentException("Invalid query. You must not call startAt(), startAfter(), endAt() or endBefore() before calling orderBy().");
        }
        Query query = copy();
        List<Order> more = new ArrayList<>(orders);
        more.add(new Order(fieldPath, direction));
        query.orders = more;
        return query;
    }

    public Query limit(long limit) {
        return limited(limit, false);
    }

    /**
     * No orderBy is required here, and the run falls back to document path order, whereas
     * Firestore rejects a limitToLast query that has no explicit orderBy clause when it is read or
     * listened to.
     */
    public Query limitToLast(long limit) {
        return limited(limit, true);
    }

    private Query limited(long limit, boolean fromEnd) {
        if (limit <= 0) {
            throw new IllegalArgumentException("Invalid Query. Query limit (" + limit + ") is invalid. Limit must be positive.");
        }
        Query query = copy();
        query.limit = limit;
        query.fromEnd = fromEnd;
        return query;
    }

    // ---- cursors

    public Query startAt(DocumentSnapshot snapshot) {
        return bounded(true, snapshot, null, true);
    }

    public Query startAt(Object... fieldValues) {
        return bounded(true, null, fieldValues, true);
    }

    public Query startAfter(DocumentSnapshot snapshot) {
        return bounded(true, snapshot, null, false);
    }

    public Query startAfter(Object... fieldValues) {
        return bounded(true, null, fieldValues, false);
    }

    public Query endAt(DocumentSnapshot snapshot) {
        return bounded(false, snapshot, null, true);
    }

    public Query endAt(Object... fieldValues) {
        return bounded(false, null, fieldValues, true);
    }

    public Query endBefore(DocumentSnapshot snapshot) {
        return bounded(false, snapshot, null, false);
    }

    public Query endBefore(Object... fieldValues) {
        return bounded(false, null, fieldValues, false);
    }

    private Query bounded(boolean isStart, DocumentSnapshot snapshot, Object[] values, boolean inclusive) {
        if (snapshot == null && values == null) {
            throw new IllegalArgumentException("Invalid query. Cursor must not be null");
        }
        if (snapshot != null && !snapshot.exists()) {
            throw new IllegalArgumentException("Can't use a DocumentSnapshot for a document that doesn't exist for a cursor.");
        }
        if (values != null && values.length > orderings().size()) {
            throw new IllegalArgumentException("Too many arguments provided to a cursor method. The number of arguments must be less than or equal to the number of orderBy() clauses.");
        }
        Query query = copy();
        Bound bound = new Bound(snapshot, values == null ? null : Values.normalizeList(Arrays.asList(values)), inclusive);
        if (isStart) {
            query.start = bound;
        } else {
            query.end = bound;
        }
        return query;
    }

    // ---- reading

    public Task<QuerySnapshot> get(Source source) {
        synchronized (firestore) {
            List<QueryDocumentSnapshot> documents = run(source == Source.CACHE);
            return Tasks.forResult(new QuerySnapshot(this, documents,
                    DocumentChange.between(Collections.emptyList(), documents), new SnapshotMetadata(false, source == Source.CACHE)));
        }
    }

    public ListenerRegistration addSnapshotListener(MetadataChanges metadataChanges, EventListener<QuerySnapshot> listener) {
        return firestore.watch(this, listener);
    }

    /** The explicit orderings, led by the first inequality field when none is given. */
    private List<Order> orderings() {
        if (!orders.isEmpty()) {
            return orders;
        }
        for (Filter filter : filters) {
            if (filter.isInequality()) {
                return Collections.singletonList(new Order(filter.field, Direction.ASCENDING));
            }
        }
        return Collections.emptyList();
    }

    /** Must hold the lock of the instance. */
    List<QueryDocumentSnapshot> run(boolean fromCache) {
        List<Order> orderings = orderings();
        SnapshotMetadata metadata = new SnapshotMetadata(false, fromCache);
        List<QueryDocumentSnapshot> found = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : firestore.documents.entrySet()) {
            String path = entry.getKey();
            String parent = path.substring(0, path.lastIndexOf('/'));
            boolean inside = collectionPath != null ? parent.equals(collectionPath)
                    : parent.equals(collectionId) || parent.endsWith("/" + collectionId);
            if (!inside || !matches(path, entry.getValue(), orderings)) {
                continue;
            }
            found.add(new QueryDocumentSnapshot(new DocumentReference(firestore, path), entry.getValue(), metadata));
        }
        found.sort((a, b) -> compare(a, b, orderings));
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        for (QueryDocumentSnapshot document : found) {
            if ((start == null || start.position(document, orderings) >= (start.inclusive ? 0 : 1))
                    && (end == null || end.position(document, orderings) <= (end.inclusive ? 0 : -1))) {
                result.add(document);
            }
        }
        if (limit > 0 && result.size() > limit) {
            int size = (int) limit;
            result = new ArrayList<>(fromEnd ? result.subList(result.size() - size, result.size()) : result.subList(0, size));
        }
        return result;
    }

    private static Object value(String path, Map<String, Object> data, FieldPath field) {
        // A document id is matched by its last path segment in both collection and collection
        // group queries, whereas Firestore requires a collection group filter on the document id
        // to give a full document path and throws otherwise.
        return field.isDocumentId() ? path.substring(path.lastIndexOf('/') + 1) : Values.get(data, field.segments);
    }

    private boolean matches(String path, Map<String, Object> data, List<Order> orderings) {
        for (Order order : orderings) {
            if (!order.field.isDocumentId() && !Values.has(data, order.field.segments)) {
                return false;
            }
        }
        for (Filter filter : filters) {
            boolean present = filter.field.isDocumentId() || Values.has(data, filter.field.segments);
            if (!present || !filter.accepts(value(path, data, filter.field))) {
                return false;
            }
        }
        return true;
    }

    private static int compare(DocumentSnapshot a, DocumentSnapshot b, List<Order> orderings) {
        for (Order order : orderings) {
            int c = Values.compare(value(a.getReference().getPath(), a.getData(), order.field),
                    value(b.getReference().getPath(), b.getData(), order.field));
            if (c != 0) {
                return order.direction == Direction.DESCENDING ? -c : c;
            }
        }
        int c = a.getReference().getPath().compareTo(b.getReference().getPath());
        boolean descending = !orderings.isEmpty() && orderings.get(orderings.size() - 1).direction == Direction.DESCENDING;
        return descending ? -c : c;
    }

    private static final class Filter {
        final FieldPath field;
        final String op;
        final Object value;

        Filter(FieldPath field, String op, Object value) {
            this.field = field;
            this.op = op;
            this.value = value;
        }

        boolean isInequality() {
            return op.equals("<") || op.equals("<=") || op.equals(">") || op.equals(">=") || op.equals("!=") || op.equals("not-in");
        }

        boolean accepts(Object actual) {
            switch (op) {
                case "==":
                    return Values.compare(actual, value) == 0;
                case "!=":
                    return actual != null && Values.compare(actual, value) != 0;
                case "<":
                    return sameKind(actual) && Values.compare(actual, value) < 0;
                case "<=":
                    return sameKind(actual) && Values.compare(actual, value) <= 0;
                case ">":
                    return sameKind(actual) && Values.compare(actual, value) > 0;
                case ">=":
                    return sameKind(actual) && Values.compare(actual, value) >= 0;
                case "array-contains":
                    return actual instanceof List && Values.contains((List<?>) actual, value);
                case "array-contains-any":
                    if (actual instanceof List) {
                        for (Object wanted : (List<?>) value) {
                            if (Values.contains((List<?>) actual, wanted)) {
                                return true;
                            }
                        }
                    }
                    return false;
                case "in":
                    return Values.contains((List<?>) value, actual);
                case "not-in":
                    return actual != null && !Values.contains((List<?>) value, actual);
                default:
                    return false;
            }
        }

        /** Range filters only match values of the same type as the bound. */
        private boolean sameKind(Object actual) {
            if (actual instanceof Number && value instanceof Number) {
                return true;
            }
            return actual != null && value != null && actual.getClass() == value.getClass()
                    || actual instanceof Map && value instanceof Map || actual instanceof List && value instanceof List;
        }
    }

    private static final class Order {
        final FieldPath field;
        final Direction direction;

        Order(FieldPath field, Direction direction) {
            this.field = field;
            this.direction = direction;
        }
    }

    private static final class Bound {
        final DocumentSnapshot snapshot;
        final List<Object> values;
        final boolean inclusive;

        Bound(DocumentSnapshot snapshot, List<Object> values, boolean inclusive) {
            this.snapshot = snapshot;
            this.values = values;
            this.inclusive = inclusive;
        }

        /**
         * Where the document lies against this cursor in the query's order: below 0 before it, 0 on
         * it, above 0 after it. Cursor values cover the first orderings; a snapshot covers them all
         * and the document path.
         */
        int position(DocumentSnapshot document, List<Order> orderings) {
            String path = document.getReference().getPath();
            Map<String, Object> data = document.getData();
            if (snapshot != null) {
                return compare(document, snapshot, orderings);
            }
            for (int i = 0; i < values.size(); i++) {
                Order order = orderings.get(i);
                int c = Values.compare(value(path, data, order.field), values.get(i));
                if (c != 0) {
                    return order.direction == Direction.DESCENDING ? -c : c;
                }
            }
            return 0;
        }
    }
}
