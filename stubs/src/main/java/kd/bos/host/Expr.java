package kd.bos.host;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Stand-in host: the SQL-like expressions that the platform's DataSet and ORM select lists take
 * (literals, + - * /, comparisons, and/or/not, in, is null, case when, cast(x as String), to_char, to_date,
 * date()). A name resolves through the environment given to eval. "x = null" and "x == null"
 * test for null; any other comparison with a null operand is false.
 */
public final class Expr {

    /** One item of a select list: its expression, the name of its result and the text it came from. */
    public static final class Item {
        public final Expr expr;
        public final String alias;

        Item(Expr expr, String alias) {
            this.expr = expr;
            this.alias = alias;
        }
    }

    private interface Node {
        Object eval(Function<String, Object> env);
    }

    private final Node node;
    private final Set<String> names;

    private Expr(Node node, Set<String> names) {
        this.node = node;
        this.names = names;
    }

    public Object eval(Function<String, Object> env) {
        return node.eval(env);
    }

    /** The field names (paths) the expression reads. */
    public Set<String> names() {
        return names;
    }

    public static Expr parse(String text) {
        Parser p = new Parser(text);
        Node n = p.expr();
        p.expectEnd();
        return new Expr(n, p.names);
    }

    /** Parses a select list: items split at top-level commas, each "expr", "expr alias" or "expr as alias". */
    public static List<Item> parseSelect(String... lists) {
        List<Item> items = new ArrayList<>();
        for (String list : lists) {
            for (String part : splitTopLevel(list)) {
                Parser p = new Parser(part);
                Node n = p.expr();
                String alias = p.alias();
                p.expectEnd();
                items.add(new Item(new Expr(n, p.names), alias != null ? alias : part.trim()));
            }
        }
        return items;
    }

    public static List<String> splitTopLevel(String text) {
        List<String> parts = new ArrayList<>();
        int depth = 0;
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && c == '(') {
                depth++;
            } else if (!quoted && c == ')') {
                depth--;
            } else if (!quoted && depth == 0 && c == ',') {
                parts.add(text.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(text.substring(start));
        parts.removeIf(s -> s.trim().isEmpty());
        return parts;
    }

    // ---------------------------------------------------------------- values

    /** Integral numbers become Long, others BigDecimal without trailing zeros; anything else is kept. */
    public static Object norm(Object v) {
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
            return ((Number) v).longValue();
        }
        if (v instanceof BigDecimal) {
            BigDecimal d = ((BigDecimal) v).stripTrailingZeros();
            return d.scale() <= 0 ? (Object) d.longValue() : d;
        }
        if (v instanceof Double || v instanceof Float) {
            return norm(BigDecimal.valueOf(((Number) v).doubleValue()));
        }
        return v;
    }

    public static BigDecimal decimal(Object v) {
        if (v == null) {
            return null;
        }
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Long || v instanceof Integer) {
            return BigDecimal.valueOf(((Number) v).longValue());
        }
        if (v instanceof Number) {
            return BigDecimal.valueOf(((Number) v).doubleValue());
        }
        return new BigDecimal(v.toString().trim());
    }

    /** Compares two non-null values: numbers by value, dates by time, others by their text. */
    public static int compare(Object a, Object b) {
        if (a instanceof Number || b instanceof Number) {
            try {
                return decimal(a).compareTo(decimal(b));
            } catch (NumberFormatException e) {
                return a.toString().compareTo(b.toString());
            }
        }
        if (a instanceof Date && b instanceof Date) {
            return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        }
        if (a instanceof Boolean && b instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        return a.toString().compareTo(b.toString());
    }

    public static boolean same(Object a, Object b) {
        return a != null && b != null && compare(a, b) == 0;
    }

    public static String text(Object v) {
        if (v == null) {
            return null;
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).stripTrailingZeros().toPlainString();
        }
        return v.toString();
    }

    private static Object arith(char op, Object a, Object b) {
        if (a == null || b == null) {
            return null;
        }
        if (op != '/' && a instanceof Long && b instanceof Long) {
            long x = (Long) a;
            long y = (Long) b;
            // Long operands add, subtract and multiply in Java long arithmetic, so in this stub a
            // result past the long range wraps around, where standard SQL raises an overflow
            // error.
            return op == '+' ? x + y : op == '-' ? x - y : x * y;
        }
        BigDecimal x = decimal(a);
        BigDecimal y = decimal(b);
        switch (op) {
            case '+':
                return x.add(y);
            case '-':
                return x.subtract(y);
            case '*':
                return x.multiply(y);
            default:
                // Division always goes through BigDecimal rounded to 16 significant digits, so 1 /
                // 3 gives 0.3333333333333333, and a zero divisor gives null in this stub, where
                // standard SQL raises a division-by-zero error.
                return y.signum() == 0 ? null : x.divide(y, MathContext.DECIMAL64);
        }
    }

    private static boolean truth(Object v) {
        return Boolean.TRUE.equals(v);
    }

    private static Object cast(Object v, String type) {
        if (!"string".equalsIgnoreCase(type)) {
            // Only String, in any letter case, is a cast target in this stub; standard SQL also
            // casts to numeric, date and other types, which throw here.
            throw new IllegalArgumentException("cast to " + type);
        }
        return text(v);
    }

    private static SimpleDateFormat format(Object pattern) {
        return new SimpleDateFormat(pattern.toString());
    }

    private static Object call(String fn, List<Object> args) {
        switch (fn.toLowerCase()) {
            case "date":
                return new Date();
            case "to_char":
                return args.get(0) == null ? null : format(args.get(1)).format((Date) args.get(0));
            case "to_date":
                try {
                    return args.get(0) == null ? null : format(args.get(1)).parse(args.get(0).toString());
                } catch (ParseException e) {
                    throw new IllegalArgumentException(e);
                }
            default:
                throw new IllegalArgumentException("unknown function " + fn);
        }
    }

    // ---------------------------------------------------------------- parser

    private static final class Parser {
        private final List<String> tokens = new ArrayList<>();
        private final String text;
        private final Set<String> names = new LinkedHashSet<>();
        private int pos;

        Parser(String text) {
            this.text = text;
            int i = 0;
            while (i < text.length()) {
                char c = text.charAt(i);
                if (Character.isWhitespace(c)) {
                    i++;
                } else if (c == '\'') {
                    // A literal ends at the next quote, so a quote doubled inside it as standard
                    // SQL writes it, as in 'it''s', splits into the two literals 'it' and 's'
                    // instead of one.
                    int j = text.indexOf('\'', i + 1);
                    tokens.add(text.substring(i, j + 1));
                    i = j + 1;
                } else if (Character.isDigit(c)) {
                    int j = i;
                    while (j < text.length() && (Character.isDigit(text.charAt(j)) || text.charAt(j) == '.')) {
                        j++;
                    }
                    tokens.add(text.substring(i, j));
                    i = j;
                } else if (Character.isLetter(c) || c == '_') {
                    int j = i;
                    while (j < text.length() && (Character.isLetterOrDigit(text.charAt(j)) || "_.".indexOf(text.charAt(j)) >= 0)) {
                        j++;
                    }
                    tokens.add(text.substring(i, j));
                    i = j;
                } else {
                    String two = i + 1 < text.length() ? text.substring(i, i + 2) : "";
                    if (two.equals("==") || two.equals("!=") || two.equals("<>") || two.equals(">=") || two.equals("<=")) {
                        tokens.add(two);
                        i += 2;
                    } else {
                        tokens.add(String.valueOf(c));
                        i++;
                    }
                }
            }
        }

        private String peek() {
            return pos < tokens.size() ? tokens.get(pos) : "";
        }

        private boolean at(String word) {
            return peek().equalsIgnoreCase(word);
        }

        private boolean accept(String word) {
            if (at(word)) {
                pos++;
                return true;
            }
            return false;
        }

        private void expect(String word) {
            if (!accept(word)) {
                throw new IllegalArgumentException("expected " + word + " at '" + peek() + "' in: " + text);
            }
        }

        void expectEnd() {
            if (pos < tokens.size()) {
                throw new IllegalArgumentException("unexpected '" + peek() + "' in: " + text);
            }
        }

        String alias() {
            accept("as");
            return pos < tokens.size() ? tokens.get(pos++) : null;
        }

        Node expr() {
            Node left = and();
            while (accept("or")) {
                Node l = left;
                Node r = and();
                left = env -> truth(l.eval(env)) || truth(r.eval(env));
            }
            return left;
        }

        private Node and() {
            Node left = not();
            while (accept("and")) {
                Node l = left;
                Node r = not();
                left = env -> truth(l.eval(env)) && truth(r.eval(env));
            }
            return left;
        }

        private Node not() {
            if (accept("not")) {
                Node n = not();
                return env -> !truth(n.eval(env));
            }
            return comparison();
        }

        private Node comparison() {
            Node left = additive();
            String op = peek();
            if (accept("is")) {
                boolean negate = accept("not");
                expect("null");
                return env -> (left.eval(env) == null) != negate;
            }
            boolean negate = accept("not");
            if (accept("in")) {
                expect("(");
                List<Node> list = new ArrayList<>();
                do {
                    list.add(additive());
                } while (accept(","));
                expect(")");
                return env -> {
                    Object v = left.eval(env);
                    if (v == null) {
                        return false;
                    }
                    boolean found = list.stream().anyMatch(n -> same(v, n.eval(env)));
                    // A null in the list just fails to match, so 1 not in (2, null) is true in
                    // this stub, while standard SQL gives unknown for it.
                    return found != negate;
                };
            }
            if (negate) {
                throw new IllegalArgumentException("expected in after not in: " + text);
            }
            if (!"=".equals(op) && !"==".equals(op) && !"!=".equals(op) && !"<>".equals(op)
                    && !">".equals(op) && !"<".equals(op) && !">=".equals(op) && !"<=".equals(op)) {
                return left;
            }
            pos++;
            boolean nullTest = at("null");
            Node right = additive();
            boolean equal = op.equals("=") || op.equals("==");
            if (nullTest && (equal || op.equals("!=") || op.equals("<>"))) {
                // With null written on the right, = and == test whether the left is null and !=
                // and <> test that it is not, so with x null "x = null" is true; in standard SQL
                // such a comparison is unknown and never matches.
                return env -> (left.eval(env) == null) == equal;
            }
            return env -> {
                Object a = left.eval(env);
                Object b = right.eval(env);
                if (a == null || b == null) {
                    // Any other comparison with a null operand is false rather than SQL's unknown,
                    // so "not x > 1" is true here when x is null, where SQL would leave the row
                    // out.
                    return false;
                }
                int c = compare(a, b);
                switch (op) {
                    case "=":
                    case "==":
                        return c == 0;
                    case "!=":
                    case "<>":
                        return c != 0;
                    case ">":
                        return c > 0;
                    case "<":
                        return c < 0;
                    case ">=":
                        return c >= 0;
                    default:
                        return c <= 0;
                }
            };
        }

        private Node additive() {
            return arithmetic("+-", this::term);
        }

        private Node term() {
            return arithmetic("*/", this::unary);
        }

        /** Operands joined by any of the operators, from the left. */
        private Node arithmetic(String operators, Supplier<Node> operand) {
            Node left = operand.get();
            while (peek().length() == 1 && operators.contains(peek())) {
                char op = tokens.get(pos++).charAt(0);
                Node l = left;
                Node r = operand.get();
                left = env -> arith(op, l.eval(env), r.eval(env));
            }
            return left;
        }

        private Node unary() {
            if (accept("-")) {
                Node n = unary();
                return env -> arith('-', 0L, n.eval(env));
            }
            return primary();
        }

        private Node primary() {
            String t = peek();
            if (t.isEmpty()) {
                throw new IllegalArgumentException("unexpected end of: " + text);
            }
            pos++;
            if (t.equals("(")) {
                Node n = expr();
                expect(")");
                return n;
            }
            if (t.startsWith("'")) {
                String s = t.substring(1, t.length() - 1);
                return env -> s;
            }
            if (Character.isDigit(t.charAt(0))) {
                Object v = norm(new BigDecimal(t));
                return env -> v;
            }
            switch (t.toLowerCase()) {
                case "null":
                    return env -> null;
                case "true":
                    return env -> Boolean.TRUE;
                case "false":
                    return env -> Boolean.FALSE;
                case "case":
                    return caseWhen();
                case "cast": {
                    expect("(");
                    Node n = expr();
                    expect("as");
                    String type = tokens.get(pos++);
                    expect(")");
                    return env -> cast(n.eval(env), type);
                }
                default:
                    break;
            }
            if (accept("(")) {
                List<Node> args = new ArrayList<>();
                if (!accept(")")) {
                    do {
                        args.add(expr());
                    } while (accept(","));
                    expect(")");
                }
                return env -> {
                    List<Object> values = new ArrayList<>();
                    args.forEach(a -> values.add(a.eval(env)));
                    return call(t, values);
                };
            }
            names.add(t);
            return env -> env.apply(t);
        }

        private Node caseWhen() {
            List<Node[]> branches = new ArrayList<>();
            while (accept("when")) {
                Node cond = expr();
                expect("then");
                branches.add(new Node[]{cond, expr()});
            }
            Node otherwise = accept("else") ? expr() : env -> null;
            expect("end");
            return env -> {
                for (Node[] b : branches) {
                    if (truth(b[0].eval(env))) {
                        return b[1].eval(env);
                    }
                }
                return otherwise.eval(env);
            };
        }
    }
}
