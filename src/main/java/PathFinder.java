/**
 * Finds a shortest route between two tiles of the current map layer by A*, stepping only up, down,
 * left and right. findPath drives the search: it pops the lowest-f node from a heap held in
 * openList, appends it to closedList, and either rebuilds the path or offers its passable
 * neighbours through relaxNeighbor, notClosed and addOpen. Each node names its parent by an index
 * into closedList, and that index stays valid because the closed list only grows at its end. The
 * lists are instance fields rebuilt on every call, so one instance must not run two searches at
 * once.
 */
final class PathFinder {
    private int startX;
    private int startY;
    private int goalX;
    private int goalY;
    private int[][] openList;
    private int[][] closedList;
    private int[][] path;

    public PathFinder() {
    }

    // A* search; open list is a binary heap starting at index 1, nodes are {x, y, g, h, parent, f}
    public final int[][] findPath(int startX, int startY, int goalX, int goalY) {
        this.startX = startX;
        this.startY = startY;
        this.goalX = goalX;
        this.goalY = goalY;
        // An empty result remains if the open list runs out before the goal is popped.
        this.path = new int[0][];
        this.openList = new int[2][];
        int startHeuristic = heuristic(this.startX, this.startY);
        // Slot 0 is an empty placeholder, so length > 1 means the heap still holds a node.
        this.openList[0] = new int[0];
        // The start node has g 0 and parent 0; with start (0,0) and goal (3,2), both h and f are
        // 30 + 20 = 50.
        this.openList[1] = new int[]{this.startX, this.startY, 0, startHeuristic, 0, startHeuristic};
        this.closedList = new int[0][];
        while (this.openList.length > 1) {
            // Pop: the root is appended to the closed list, and its index there becomes the parent
            // id of each neighbour it adds.
            this.closedList = shiftArray(this.closedList, this.closedList.length, 1);
            this.closedList[this.closedList.length - 1] = this.openList[1];
            int last = this.openList.length - 1;
            // The last heap entry replaces the root and the tail slot is dropped; the loop below
            // then sifts the new root down by f.
            this.openList[1] = this.openList[last];
            this.openList = shiftArray(this.openList, last, -1);
            int size = this.openList.length - 1;
            int child;
            // A last lone left child is compared with its parent too.
            for (int node = 1; (node << 1) <= size; node = child) {
                int left = node << 1;
                int right = left + 1;
                // On equal f the right child is chosen.
                child = right > size || this.openList[left][5] < this.openList[right][5] ? left : right;
                if (this.openList[node][5] <= this.openList[child][5]) {
                    break;
                }
                int[] swap = this.openList[node];
                this.openList[node] = this.openList[child];
                this.openList[child] = swap;
            }
            int current = this.closedList.length - 1;
            // The goal is tested when a node is popped, not when it is added.
            if (this.closedList[current][0] != this.goalX || this.closedList[current][1] != this.goalY) {
                int x = this.closedList[current][0];
                int y = this.closedList[current][1];
                int up = y - 1;
                // A neighbour is added only if it is in range, passable, not already open
                // (relaxNeighbor may lower its cost instead) and not closed; && stops at the first
                // test that fails.
                if (up >= 0 && isWalkable(x, up) && relaxNeighbor(x, up, current) && notClosed(x, up)) {
                    addOpen(x, up, current);
                }
                int down = y + 1;
                if (down < MapView.getInstance().getCurrentLayer().rows && isWalkable(x, down) && relaxNeighbor(x, down, current) && notClosed(x, down)) {
                    addOpen(x, down, current);
                }
                int leftX = x - 1;
                if (leftX >= 0 && isWalkable(leftX, y) && relaxNeighbor(leftX, y, current) && notClosed(leftX, y)) {
                    addOpen(leftX, y, current);
                }
                int rightX = x + 1;
                if (rightX < MapView.getInstance().getCurrentLayer().cols && isWalkable(rightX, y) && relaxNeighbor(rightX, y, current) && notClosed(rightX, y)) {
                    addOpen(rightX, y, current);
                }
                continue;
            }
            // goal reached: follow the parents back to the start
            this.path = shiftArray(this.path, 0, 1);
            this.path[this.path.length - 1] = this.closedList[this.closedList.length - 1];
            // Only the start node has g 0, since every other node has g of at least 10, so the
            // walk stops there; the path lists the start first and the goal last. When start
            // equals goal, the path is that single node.
            while (this.path[0][2] != 0) {
                this.path = shiftArray(this.path, 0, 1);
                this.path[0] = this.closedList[this.path[1][4]];
            }
            this.startX = this.goalX;
            this.startY = this.goalY;
            break;
        }
        // Only the path outlives the call; both search lists are dropped.
        this.openList = null;
        this.closedList = null;
        // An unreachable goal empties the open list without a match and gives an empty path, which
        // clears the hero's isPathing flag.
        if (this.path.length == 0) {
            GameView.hero.isPathing = false;
        }
        return this.path;
    }

    // returns true when the node is not yet open; otherwise updates it if the new route is cheaper
    private final boolean relaxNeighbor(int x, int y, int parent) {
        for (int i = this.openList.length - 1; i > 0; i--) {
            if (this.openList[i][0] == x && this.openList[i][1] == y) {
                int cost = movementCost(x, y, parent);
                // A lower g can only lower f, so the entry can only move toward the root, which
                // siftUp handles.
                if (cost < this.openList[i][2]) {
                    this.openList[i][2] = cost;
                    this.openList[i][4] = parent;
                    this.openList[i][5] = this.openList[i][2] + this.openList[i][3];
                    siftUp(i);
                }
                return false;
            }
        }
        return true;
    }

    private final boolean notClosed(int x, int y) {
        // Scans from the newest closed node back to the oldest.
        for (int i = this.closedList.length - 1; i >= 0; i--) {
            if (this.closedList[i][0] == x && this.closedList[i][1] == y) {
                return false;
            }
        }
        return true;
    }

    private static boolean isWalkable(int x, int y) {
        // MapView.isPassable receives its arguments as (y, x).
        return MapView.getInstance().isPassable(y, x);
    }

    private final void addOpen(int x, int y, int parent) {
        // Adds a null slot at the end of the heap; the new node fills it and then sifts up by f.
        this.openList = shiftArray(this.openList, this.openList.length, 1);
        int movementCost = movementCost(x, y, parent);
        int heuristic = heuristic(x, y);
        this.openList[this.openList.length - 1] = new int[]{x, y, movementCost, heuristic, parent, movementCost + heuristic};
        siftUp(this.openList.length - 1);
    }

    private final void siftUp(int index) {
        while (index > 1) {
            int parent = index >> 1;
            if (this.openList[index][5] < this.openList[parent][5]) {
                int[] swap = this.openList[index];
                this.openList[index] = this.openList[parent];
                this.openList[parent] = swap;
                index = parent;
            } else {
                return;
            }
        }
    }

    private final int movementCost(int x, int y, int parent) {
        // parent is an index into closedList. Since only orthogonal neighbours are expanded, each
        // child shares x or y with its parent, so the cost added is 10.
        int parentX = this.closedList[parent][0];
        int parentY = this.closedList[parent][1];
        int parentCost = this.closedList[parent][2];
        if (parentX - x == 0 || parentY - y == 0) {
            return parentCost + 10;
        }
        return parentCost + 14;
    }

    private final int heuristic(int x, int y) {
        // Manhattan distance, scaled by 10 to match the cost of one step.
        return (Math.abs(this.goalX - x) * 10) + (Math.abs(this.goalY - y) * 10);
    }

    /**
     * Returns a copy of length + shift: a positive shift inserts that many null slots at index,
     * and a negative one removes -shift entries starting at index. E.g. length 5, index 4, shift
     * -1 drops the last entry, and index = length with shift 1 appends a slot.
     */
    private static int[][] shiftArray(int[][] arr, int index, int shift) {
        int length = arr.length;
        int[][] resized = new int[length + shift][];
        System.arraycopy(arr, 0, resized, 0, index);
        if (shift > 0) {
            System.arraycopy(arr, index, resized, shift + index, length - index);
        } else {
            System.arraycopy(arr, index - shift, resized, index, (length - index) + shift);
        }
        return resized;
    }
}
