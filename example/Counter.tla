------------------------------ MODULE Counter ------------------------------
\* x counts up to the constant Max and wraps around to 0; wrapped tells whether it
\* has wrapped once, and last is the record of the latest step.
EXTENDS Naturals

CONSTANT Max

VARIABLES x, wrapped, last

Init == x = 0 /\ wrapped = FALSE /\ last = [from |-> 0, to |-> 0]

Up == x < Max /\ x' = x + 1 /\ last' = [from |-> x, to |-> x + 1] /\ UNCHANGED wrapped

Wrap == x = Max /\ x' = 0 /\ wrapped' = TRUE /\ last' = [from |-> x, to |-> 0]

Next == Up \/ Wrap

AtMax == x = Max
=============================================================================
